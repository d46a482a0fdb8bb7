/*
 * Reports every logical identifier that two or more labels share. Labels are grouped by their PDS
 * logical_identifier value and groups of one are dropped. Each remaining group yields one ERROR
 * message that names all label files in that group, with its text taken from the injected
 * MessageSource under the type key.
 */
package esa.bscs.pds4.validate.step;

import esa.bscs.pds4.reader.model.Dictionary;
import esa.bscs.pds4.reader.model.Pds4Label;
import esa.bscs.pds4.validate.model.ValidationMessage;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.MessageSource;

public class DuplicateLidValidationStep implements ValidationStep {

    @Autowired(required=true)
    private MessageSource messageSource;

    @Override
    public List<ValidationMessage> validate(List<Pds4Label> labels) {
        List<ValidationMessage> messages = new ArrayList<>();

        // Reads the identifier from the label's root class in the PDS dictionary namespace; it is
        // the grouping key.
        Function<Pds4Label, String> byLogicalIdentifier = label ->
                label.getRootClass().searchValue(Dictionary.PDS.uri(), "logical_identifier", String.class);

        Map<String, List<Pds4Label>> labelsByLogicalIdentifier = labels.stream().collect(Collectors.groupingBy(byLogicalIdentifier));

        // Keeps only groups of two or more; for three labels with identifiers a, a and b, only
        // group a with its two labels is left.
        labelsByLogicalIdentifier.entrySet().removeIf(entry -> entry.getValue().size() == 1);

        if(!labelsByLogicalIdentifier.isEmpty()) {

            for (Map.Entry<String, List<Pds4Label>> entry : labelsByLogicalIdentifier.entrySet()) {

                // Keeps only the file name after the last '/', so /data/x.xml becomes x.xml.
                List<String> labelNames = entry.getValue()
                        .stream()
                        .map(label -> label.getLabelLocation().getFile().substring(label.getLabelLocation().getFile().lastIndexOf('/') + 1))
                        .collect(Collectors.toList());

                ValidationMessage message = new ValidationMessage();

                // The first file of the group stands as label and resource, while the whole file
                // list and the shared identifier become message arguments {0} and {1}.
                message.setLabel(labelNames.get(0));
                message.setResource(labelNames.get(0));
                message.setSeverity("ERROR");
                message.setType("error.label.duplicateLid");
                message.setMessage(
                        messageSource.getMessage(
                                message.getType(),
                                new Object[]{labelNames, entry.getKey()},
                                Locale.getDefault())
                );
                messages.add(message);
            }
        }
        return messages;
    }
}
