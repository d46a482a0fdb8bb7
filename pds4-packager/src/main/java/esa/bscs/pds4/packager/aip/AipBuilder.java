package esa.bscs.pds4.packager.aip;

import esa.bscs.pds4.reader.model.Pds4Label;

import java.util.List;

/**
 * <code>AipBuilder</code> takes a list of {@link Pds4Label}s
 * and assembles a package containing all the provided ones.
 */
public interface AipBuilder {
    /**
     * <code>AipBuilder</code> takes a list of parsed PDS4 labels and composes an AIP
     * package.
     */
    PackageInfo buildArchiveInformationProduct(List<Pds4Label> pds4Labels);
}
