package esa.bscs.pds4.packager.groovy;

import esa.bscs.pds4.reader.model.Pds4Label;

/**
 * Declares method that calculates the path for storing the product object referenced in PDS4 label.
 */
public interface ProductClassifier {
    /**
     * Implementations are compiled from Groovy scripts and constructed with a ProductResolver for
     * looking up other labels.
     */
    String resolvePath(Pds4Label pds4Label);
}
