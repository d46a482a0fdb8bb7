package esa.bscs.pds4.reader.model.extension;

/**
 * Document file in a PDS4 label.
 *
 */
public class Pds4DocumentFile extends Pds4File {

}
