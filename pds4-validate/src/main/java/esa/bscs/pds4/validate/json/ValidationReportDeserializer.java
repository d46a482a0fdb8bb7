/*
 * Converts the JSON output of a validation run into a ValidationReport. The error and warning
 * totals come from the summary object. Every message in each product-level result, in each of its
 * fragments and in each of its data contents becomes one ValidationMessage carrying the result's
 * label. The resource recorded differs by source: the label itself, the fragment's schema or
 * schematron, or the data file.
 */
package esa.bscs.pds4.validate.json;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.deser.std.StdDeserializer;
import com.fasterxml.jackson.databind.node.ObjectNode;

import esa.bscs.pds4.validate.model.ValidationMessage;
import esa.bscs.pds4.validate.model.ValidationReport;

import java.io.IOException;
import java.util.Iterator;

/**
 * Converts validation output json to ValidationReport instance.
 *
 */
public class ValidationReportDeserializer extends StdDeserializer<ValidationReport> {
	/**
	 * Constructor.
	 */
	public ValidationReportDeserializer() {
		// Passing null leaves the handled type unset in the StdDeserializer base class.
		this(null);
	}

	/**
	 * Constructor.
	 * @param vc Class of ValidationReport.
	 */
	public ValidationReportDeserializer(final Class<?> vc) {
		super(vc);
	}

	@Override
	public ValidationReport deserialize(final JsonParser jp, final DeserializationContext ctxt) throws IOException {
		// Reads the whole document as a tree; any missing field used below makes get return null
		// and the next call throws a NullPointerException.
		ObjectNode node = jp.<ObjectNode>readValueAsTree();
		ValidationReport report =  new ValidationReport();
		// asInt yields 0 when the value is not numeric.
		report.setTotalErrors(node.get("summary").get("totalErrors").asInt());
		report.setTotalWarnings(node.get("summary").get("totalWarnings").asInt());

		for (int i = 0; i < node.get("productLevelValidationResults").size(); i++) {
			JsonNode result = node.get("productLevelValidationResults").get(i);

			for (int j = 0; j < result.get("messages").size(); j++) {
				JsonNode message = result.get("messages").get(j);
				ValidationMessage validationMessage = new ValidationMessage();
				validationMessage.setLabel(result.get("label").asText());
				validationMessage.setMessage(message.get("message").asText());
				validationMessage.setResource(result.get("label").asText());
				validationMessage.setSeverity(message.get("severity").asText());
				validationMessage.setType(message.get("type").asText());
				report.getMessages().add(validationMessage);
			}

			for (int j = 0; j < result.get("fragments").size(); j++) {
				JsonNode fragment = result.get("fragments").get(j);

				for (int k = 0; k < fragment.get("messages").size(); k++) {
					JsonNode message = fragment.get("messages").get(k);
					ValidationMessage validationMessage = new ValidationMessage();
					String resource;
					// A fragment naming a schema wins over one naming a schematron; a fragment
					// with neither aborts the whole report with an IllegalArgumentException.
					if (fragment.get("schema") != null) {
						resource = fragment.get("schema").asText();
					} else if (fragment.get("schematron") != null){
						resource = fragment.get("schematron").asText();
					} else {
						throw new IllegalArgumentException();
					}
					validationMessage.setLabel(result.get("label").asText());
					validationMessage.setMessage(message.get("message").asText());
					validationMessage.setResource(resource);
					validationMessage.setSeverity(message.get("severity").asText());
					validationMessage.setType(message.get("type").asText());
					report.getMessages().add(validationMessage);
				}
			}

			for (int j = 0; j < result.get("dataContents").size(); j++) {
				JsonNode dataContent = result.get("dataContents").get(j);

				for (int k = 0; k < dataContent.get("messages").size(); k++) {
					JsonNode message = dataContent.get("messages").get(k);
					ValidationMessage validationMessage = new ValidationMessage();
					validationMessage.setLabel(result.get("label").asText());
					validationMessage.setResource(dataContent.get("dataFile").asText());
					validationMessage.setSeverity(message.get("severity").asText());
					validationMessage.setType(message.get("type").asText());
					Iterator<String> names = message.fieldNames();

					String messagePrefix = "";

					// Prepend all additional fields of the message as "name:value " pairs
					while (names.hasNext()) {
						String fieldName = names.next();
						if (!"message".equals(fieldName) && !"severity".equals(fieldName) && !"type".equals(fieldName)) {
							// Follows the order of fields in the JSON object, e.g. {severity,
							// type, line:12, column:3, message:"bad"} gives prefix "line:12
							// column:3 ".
							messagePrefix += fieldName + ":" + message.get(fieldName).asText() + " ";
						}
					}
					// The extra fields come before the text, so the example above yields "line:12
					// column:3 bad".
					validationMessage.setMessage(messagePrefix + message.get("message").asText());
					report.getMessages().add(validationMessage);
				}
			}
		}

		return report;
	}
}
