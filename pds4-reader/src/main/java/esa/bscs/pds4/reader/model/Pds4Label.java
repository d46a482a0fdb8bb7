/*
 * Top of the label model: it holds where the label was read from, the root class of the parsed
 * tree and the lists of schema and schematron references.
 */
package esa.bscs.pds4.reader.model;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.builder.ReflectionToStringBuilder;

/**
 * Representation of a PDS4 label.
 *
 */
public class Pds4Label extends Pds4Block {

    private URL labelLocation;

    private Pds4Class rootClass;

    private List<String> schemas = new ArrayList<>();

    private List<String> schematrons = new ArrayList<>();

    public URL getLabelLocation() {
        return labelLocation;
    }

    public void setLabelLocation(URL labelLocation) {
        this.labelLocation = labelLocation;
    }

    public Pds4Class getRootClass() {
        return rootClass;
    }

    public void setRootClass(Pds4Class rootClass) {
        this.rootClass = rootClass;
    }

    /**
     * Returns the list itself, so callers add references to it in place.
     */
    public List<String> getSchemas() {
        return schemas;
    }

    public List<String> getSchematrons() {
        return schematrons;
    }

    /**
     * Always null, which marks the top of the tree; Pds4File climbs parents until null and casts
     * the block it stops on to Pds4Label.
     */
    @Override
    public Pds4Block getParent() {
        return null;
    }

    @Override
    public String toString() {
        return ReflectionToStringBuilder.toString(this);
    }

    @Override
    public boolean equals(Object obj) {
        return super.equals(obj);
    }

    @Override
    public int hashCode() {
        return super.hashCode();
    }

}
