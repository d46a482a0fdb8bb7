/*
 * Builds a delivery archive base name from the bundle id and the current UTC time given by the
 * injected TimeResolver. For example, "bc_mpo_mcam" gives "cambc-pds4-PI-01-bc_mpo_mcam-" followed
 * by a yyyyMMddTHHmmss stamp.
 */
package esa.bscs.pds4.packager.resolver;

import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;

import org.springframework.beans.factory.annotation.Autowired;

/**
 * Resolver for bundle delivery archive name based on BSCS naming convention.
 */
public class BscsDeliveryResolver implements DeliveryResolver {
    /**
     * Filled only when Spring manages the instance; an instance built by hand has a null resolver
     * and fails in getBaseName.
     */
    @Autowired(required = true)
    private TimeResolver timeResolver;

    @Override
    public String getBaseName(String bundleId) {
        if (bundleId == null) throw new IllegalArgumentException();

        final DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyyMMdd'T'HHmmss");
        final String source = getSource(bundleId);
        final String target = "bc";
        final String type = "P";
        final String action = "I";
        final String priorityFlag = "0";
        final String geometryFlag = "1";
        final String descriptor = bundleId;
        final String deliveryDate = formatter.format(
                LocalDateTime.ofInstant(timeResolver.currentInstant(), ZoneId.of("UTC")));

        return source + target + "-pds4-" + type + action + "-" + priorityFlag + geometryFlag +
                "-" + descriptor + "-" + deliveryDate;
    }

    private String getSource(String bundleId) {
        // The bare bundle id "bc" maps to the source "aux".
        if ("bc".equals(bundleId)) return "aux";

        // Takes the text after the last underscore; an id with no underscore is used whole, since
        // lastIndexOf gives -1.
        final String instrument = bundleId.substring(bundleId.lastIndexOf('_') + 1);
        if ("mcam".equals(instrument)) {
            return "cam";
        } else if ("more".equals(instrument)) {
            return "mre";
        } else if ("serena".equals(instrument)) {
            return "srn";
        }
        // Any other instrument is cut to its first three letters, e.g. "mixs" gives "mix". A name
        // shorter than three characters, including an empty one after a trailing underscore,
        // throws StringIndexOutOfBoundsException.
        return instrument.substring(0, 3);
    }
}
