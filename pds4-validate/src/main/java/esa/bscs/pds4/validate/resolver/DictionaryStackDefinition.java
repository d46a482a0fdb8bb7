package esa.bscs.pds4.validate.resolver;

import java.util.List;

/**
 * A dictionary stack: its version and the locations of the schemas and schematrons it holds. Read from the stack
 * definition JSON.
 *
 */
public class DictionaryStackDefinition {

    private String version;

    private List<String> schemas;

    private List<String> schematrons;

    public String getVersion() {
        return version;
    }

    public List<String> getSchemas() {
        return schemas;
    }

    public List<String> getSchematrons() {
        return schematrons;
    }

}
