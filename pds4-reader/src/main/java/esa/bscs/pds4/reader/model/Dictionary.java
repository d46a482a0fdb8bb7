/*
 * Namespace URIs of the PDS4 dictionaries; searches pass a constant's uri() to match an entry's
 * namespace, as Pds4File does with PDS.
 */
package esa.bscs.pds4.reader.model;

/**
 * Common dictionaries for PDS4 labels.
 *
 */
public enum Dictionary {

    PDS ("http://pds.nasa.gov/pds4/pds/v1"),

    PDS_GEOM("http://pds.nasa.gov/pds4/geom/v1"),

    PSA ("http://psa.esa.int/psa/v1"),

    BC_MPO_MAG ("http://psa.esa.int/psa/bc/mpo/mag/v1");

    private String uri;

    Dictionary(String uri) {
        this.uri = uri;
    }

    public String uri() {
        return uri;
    }
}
