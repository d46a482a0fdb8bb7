/*
 * Feeds ValidationReportDeserializer a validate JSON report and checks how it flattens the
 * messages of a product's label, of its schema and schematron fragments and of its data contents
 * into one list, each message carrying the resource it concerns.
 */
package esa.bscs.pds4.validate;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.module.SimpleModule;

import esa.bscs.pds4.validate.json.ValidationReportDeserializer;
import esa.bscs.pds4.validate.model.ValidationMessage;
import esa.bscs.pds4.validate.model.ValidationReport;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

class ValidationReportDeserializerTest {

    @Test
    void readsMessagesOfLabelsFragmentsAndDataContents() throws Exception {
        String json = "{\"summary\": {\"totalErrors\": 3, \"totalWarnings\": 1},"
                + " \"productLevelValidationResults\": [{\"label\": \"file:/d/a.xml\","
                + "  \"messages\": [{\"severity\": \"WARNING\", \"type\": \"warning.label\", \"message\": \"m1\"}],"
                + "  \"fragments\": ["
                + "   {\"schema\": \"file:/s/PDS4_PDS_1F00.xsd\", \"messages\": [{\"severity\": \"ERROR\", \"type\": \"error.schema\", \"message\": \"m2\"}]},"
                + "   {\"schematron\": \"file:/s/PDS4_PDS_1F00.sch\", \"messages\": [{\"severity\": \"ERROR\", \"type\": \"error.rule\", \"message\": \"m3\"}]}],"
                + "  \"dataContents\": [{\"dataFile\": \"file:/d/a.tab\", \"messages\": [{\"severity\": \"ERROR\", \"type\": \"error.record\","
                + "   \"line\": 5, \"message\": \"bad value\", \"record\": 2}]}]}]}";
        // The deserializer is registered for ValidationReport on a plain ObjectMapper, so nothing
        // else shapes the result.
        ObjectMapper mapper = new ObjectMapper()
                .registerModule(new SimpleModule().addDeserializer(ValidationReport.class, new ValidationReportDeserializer()));

        List<ValidationMessage> messages = mapper.readValue(json, ValidationReport.class).getMessages();

        // The order follows the JSON: label messages first, then the fragments in turn, then the
        // data contents. The resource comes from label, schema, schematron or dataFile, and a data
        // message gets its line and record put before its text, as in line:5 record:2 bad value.
        assertEquals(List.of("file:/d/a.xml m1 warning.label", "file:/s/PDS4_PDS_1F00.xsd m2 error.schema",
                "file:/s/PDS4_PDS_1F00.sch m3 error.rule", "file:/d/a.tab line:5 record:2 bad value error.record"),
                messages.stream().map(message -> message.getResource() + " " + message.getMessage() + " " + message.getType())
                        .collect(Collectors.toList()));
    }
}
