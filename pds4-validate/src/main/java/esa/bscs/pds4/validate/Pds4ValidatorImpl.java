/*
 * Runs validation groups in list order, and each group's steps in order, pooling every step's
 * messages into one list. After a group finishes, any message at all ends the run: the messages
 * are logged and later groups are skipped. An empty result therefore means every group ran without
 * producing messages.
 */
package esa.bscs.pds4.validate;

import esa.bscs.pds4.reader.model.Pds4Label;
import esa.bscs.pds4.validate.model.ValidationMessage;
import esa.bscs.pds4.validate.step.ValidationGroup;
import esa.bscs.pds4.validate.step.ValidationStep;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *
 * Default implementation of {@link Pds4Validator}.
 *
 */
public class Pds4ValidatorImpl implements Pds4Validator {

    private static final Logger LOGGER = LoggerFactory.getLogger(Pds4ValidatorImpl.class);

    private List<ValidationGroup> groups;

    /**
     * Constructor.
     *
     * @param groups Groups of validation to be performed
     */
    public Pds4ValidatorImpl(List<ValidationGroup> groups) {
        this.groups = groups;
    }

    @Override
    public List<ValidationMessage> validate(List<Pds4Label> pds4Labels) {
        List<ValidationMessage> messages = new ArrayList<>();
        for (ValidationGroup group : groups) {
            for (ValidationStep step : group.getSteps()) {
                messages.addAll(step.validate(pds4Labels));
            }

            // When we detect errors we stop processing further groups
            if (!messages.isEmpty()) {
                for (ValidationMessage message : messages) {
                    // Logs only the part of the resource after its last slash, e.g. resource
                    // file:/data/a.xml with message X gives a.xml - X; with no slash, lastIndexOf
                    // gives -1 and the whole resource is kept.
                    LOGGER.error(message.getResource().substring(
                            message.getResource().lastIndexOf('/') + 1
                            ).concat(" - ").concat(message.getMessage()));
                }

                break;
            }
        }

        return messages;
    }
}
