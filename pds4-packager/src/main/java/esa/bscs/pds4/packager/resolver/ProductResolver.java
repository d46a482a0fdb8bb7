package esa.bscs.pds4.packager.resolver;

import esa.bscs.pds4.reader.model.Pds4Label;

/**
 * Finds a PDS4 label by its logical identifier.
 */
public interface ProductResolver {
    /**
     * Returns the label whose PDS logical_identifier equals the argument.
     */
    Pds4Label findProduct(String logicalIdentifier);
}
