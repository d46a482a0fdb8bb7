/*
 * Builds a PSA delivery base name with fixed source "bc" and target "psa". For example,
 * "bc_mpo_mcam" gives "bcpsa-pds4-PI-01-bc_mpo_mcam-" followed by the timestamp.
 */
package esa.bscs.pds4.packager.resolver;

import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;

import org.springframework.beans.factory.annotation.Autowired;

/**
 * Generates base name for the delivered product archive based on PSA naming pattern.
 */
public class PsaDeliveryResolver implements DeliveryResolver {
    /**
     * Injected only for Spring-managed instances; otherwise it stays null.
     */
    @Autowired(required = true)
    private TimeResolver timeResolver;

    @Override
    public String getBaseName(String bundleId) {
        // Rejects a null id up front, so the name never contains "null".
        if (bundleId == null) throw new IllegalArgumentException();

        final DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyyMMdd'T'HHmmss");
        final String source = "bc";
        final String target = "psa";
        final String type = "P";
        final String action = "I";
        final String priorityFlag = "0";
        final String geometryFlag = "1";
        final String descriptor = bundleId;
        // The instant is converted in UTC, so the stamp does not depend on the JVM's default time
        // zone.
        final String deliveryDate = formatter.format(
                LocalDateTime.ofInstant(timeResolver.currentInstant(), ZoneId.of("UTC")));

        return source + target + "-pds4-" + type + action + "-" + priorityFlag + geometryFlag +
                "-" + descriptor + "-" + deliveryDate;
    }
}
