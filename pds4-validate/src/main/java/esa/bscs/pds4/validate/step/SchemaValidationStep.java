/*
 * Checks that a label references no schema beyond those of its dictionary stack. For each label,
 * the bundle part of the logical identifier selects a stack from the resolver. One ERROR message
 * lists every schema the label references that the stack does not contain. Schemas that the stack
 * lists but the label does not use are not reported.
 */
package esa.bscs.pds4.validate.step;

import esa.bscs.pds4.reader.model.Dictionary;
import esa.bscs.pds4.reader.model.Pds4Label;
import esa.bscs.pds4.validate.model.ValidationMessage;
import esa.bscs.pds4.validate.resolver.DictionaryStackDefinition;
import esa.bscs.pds4.validate.resolver.DictionaryStackResolver;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;

import org.apache.commons.collections.CollectionUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.MessageSource;

public class SchemaValidationStep implements ValidationStep {

    @Autowired(required=true)
    private DictionaryStackResolver dictionaryStackResolver;

    @Autowired(required=true)
    private MessageSource messageSource;

    @Override
    public List<ValidationMessage> validate(List<Pds4Label> pds4Labels) {
        List<ValidationMessage> validationMessages = new ArrayList<>();

        for(Pds4Label pds4Label : pds4Labels) {

            String logicalIdentifier = pds4Label.getRootClass().searchValue(Dictionary.PDS.uri(), "logical_identifier", String.class);
            // The fourth colon-separated field is taken, so urn:x:y:mybundle:data:p1 gives
            // mybundle; the identifier needs at least four fields.
            String bundleId = logicalIdentifier.split(":")[3];

            DictionaryStackDefinition applicable = dictionaryStackResolver.resolveApplicableStack(bundleId);

            List<String> expected = applicable.getSchemas();
            // subtract removes one occurrence per expected entry, so label schemas [A, B, A]
            // against expected [A] leave [B, A].
            Collection<String> extra = CollectionUtils.subtract(pds4Label.getSchemas(), expected);

            if(!extra.isEmpty()){
                ValidationMessage message = new ValidationMessage();

                // Both lists are shortened to the text after the last '/', so …/dir/name.xsd shows
                // as name.xsd.
                List<String> expectedNames = expected.stream().map(value -> value.substring(value.lastIndexOf('/') + 1)).collect(Collectors.toList());
                List<String> extraNames = extra.stream().map(value -> value.substring(value.lastIndexOf('/') + 1)).collect(Collectors.toList());

                message.setLabel(pds4Label.getLabelLocation().getFile());
                message.setResource(pds4Label.getLabelLocation().getFile());
                message.setSeverity("ERROR");
                message.setType("error.dictionary.schemas");
                // Arguments are the extra names, the stack version and the expected names, in that
                // order.
                message.setMessage(
                        messageSource.getMessage(
                                message.getType(),
                                new Object[]{extraNames, applicable.getVersion(), expectedNames},
                                Locale.getDefault())
                );
                validationMessages.add(message);
            }
        }
        return validationMessages;
    }
}
