package esa.bscs.pds4.reader.model.extension;

import esa.bscs.pds4.reader.model.Pds4Class;

/**
 * Representation of a field in a binary table in a PDS4 label.
 */
public class Pds4FieldBinary extends Pds4Class {

}
