package esa.bscs.pds4.packager.exception;

import java.util.List;

/**
 * Classification errors linked to the definition from Groovy scripts.
 */
public class ClassificationException extends RuntimeException {
    private final List<String> messages;

    /**
     * No message is passed to the superclass, so getMessage() is null. Details are only available
     * through getMessages().
     */
    public ClassificationException(List<String> messages) {
        this.messages = messages;
    }

    public List<String> getMessages() {
        return messages;
    }
}
