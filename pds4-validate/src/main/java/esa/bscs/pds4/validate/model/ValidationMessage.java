package esa.bscs.pds4.validate.model;

/**
 * One issue raised by a validation step.
 *
 */
public class ValidationMessage {

    /**
     * The label the issue was found in.
     */
    private String label;

    private String message;

    /**
     * What the issue points at: the label itself, a schema, a schematron or a data file.
     */
    private String resource;

    private String severity;

    /**
     * The message code, e.g. error.label.fieldOverlap.
     */
    private String type;

    public void setLabel(String label) {
        this.label = label;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getResource() {
        return resource;
    }

    public void setResource(String resource) {
        this.resource = resource;
    }

    public void setSeverity(String severity) {
        this.severity = severity;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
