package esa.bscs.pds4.validate.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Result of a run of the NASA validate tool: its totals and its messages.
 *
 */
public class ValidationReport {

    private int totalErrors;

    private int totalWarnings;

    private final List<ValidationMessage> messages = new ArrayList<>();

    public void setTotalErrors(int totalErrors) {
        this.totalErrors = totalErrors;
    }

    public void setTotalWarnings(int totalWarnings) {
        this.totalWarnings = totalWarnings;
    }

    public List<ValidationMessage> getMessages() {
        return messages;
    }
}
