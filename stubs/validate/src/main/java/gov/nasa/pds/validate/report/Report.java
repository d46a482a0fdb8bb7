/*
 * Stand-in for the report of NASA's PDS validate tool, which the registry here does not serve. It writes the JSON
 * report that the project's ValidationReportDeserializer reads, and nothing else; see ValidateLauncher for what the
 * stand-in checks.
 */
package gov.nasa.pds.validate.report;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.IOException;
import java.io.Writer;

/**
 * Collects the results of a validation run and writes them as one JSON document:
 * summary.totalErrors, summary.totalWarnings and productLevelValidationResults, each result with its label,
 * messages, fragments and dataContents.
 */
public class Report {

    private final ObjectMapper mapper = new ObjectMapper();

    /**
     * Messages stop once this many errors are recorded.
     */
    private final long maxErrors;

    private ArrayNode results;

    private int totalErrors;

    private int totalWarnings;

    private Writer output;

    public Report(long maxErrors) {
        this.maxErrors = maxErrors;
    }

    public void setOutput(Writer output) {
        this.output = output;
    }

    /**
     * Starts a report with no results.
     */
    public void printHeader() {
        results = mapper.createArrayNode();
        totalErrors = 0;
        totalWarnings = 0;
    }

    /**
     * Writes the whole report to the output.
     */
    public void printFooter() throws IOException {
        ObjectNode document = mapper.createObjectNode();
        document.putObject("summary").put("totalErrors", totalErrors).put("totalWarnings", totalWarnings);
        document.set("productLevelValidationResults", results);
        output.write(mapper.writerWithDefaultPrettyPrinter().writeValueAsString(document));
        output.flush();
    }

    /**
     * Adds the result of one label, with no messages yet.
     * @return the result, to which the messages are added.
     */
    public ObjectNode addResult(String label) {
        ObjectNode result = results.addObject();
        result.put("label", label);
        result.putArray("messages");
        result.putArray("fragments");
        result.putArray("dataContents");
        return result;
    }

    /**
     * Adds a message about the label itself.
     */
    public void addMessage(ObjectNode result, String severity, String type, String message) {
        add((ArrayNode) result.get("messages"), severity, type, message);
    }

    /**
     * Adds a message about a data file of the label.
     */
    public void addDataMessage(ObjectNode result, String dataFile, String severity, String type, String message) {
        if (totalErrors >= maxErrors) {
            return;
        }
        ObjectNode dataContent = ((ArrayNode) result.get("dataContents")).addObject();
        dataContent.put("dataFile", dataFile);
        add(dataContent.putArray("messages"), severity, type, message);
    }

    private void add(ArrayNode messages, String severity, String type, String message) {
        if (totalErrors >= maxErrors) {
            return;
        }
        messages.addObject().put("severity", severity).put("type", type).put("message", message);
        if ("ERROR".equals(severity)) {
            totalErrors++;
        } else {
            totalWarnings++;
        }
    }
}
