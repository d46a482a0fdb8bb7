package esa.bscs.pds4.validate.exception;

import esa.bscs.pds4.validate.model.ValidationMessage;

import java.util.List;

/**
 * Runtime exception that wraps the {@link ValidationMessage}s that stopped the processing of a set of labels.
 */
public class ValidationException extends RuntimeException {

    private final transient List<ValidationMessage> messages;

    public ValidationException(List<ValidationMessage> messages) {
        this.messages = messages;
    }

    public List<ValidationMessage> getMessages() {
        return messages;
    }
}
