package esa.bscs.pds4.reader.model;

import java.util.HashMap;
import java.util.Map;

/**
 * Representation of an attribute in a PDS4 label: an element holding a value, such as
 * {@code <offset unit="byte">0</offset>}.
 *
 */
public class Pds4Attribute extends Pds4Entry {

    private String value;

    /**
     * XML attributes of the element, e.g. unit = byte.
     */
    private final Map<String, String> modifiers = new HashMap<>();

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public Map<String, String> getModifiers() {
        return modifiers;
    }

}
