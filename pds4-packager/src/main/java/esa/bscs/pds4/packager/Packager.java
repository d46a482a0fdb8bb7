package esa.bscs.pds4.packager;

import java.io.File;
import java.util.List;

/**
 * <code>Packager</code> is the entry point of the packaging library.
 * It creates AIP packages.
 */
public interface Packager {
    /**
     * Generates a package file.
     */
    File pack(List<File> labelFiles);
}
