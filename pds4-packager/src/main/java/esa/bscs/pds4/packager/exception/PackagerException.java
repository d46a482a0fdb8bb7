package esa.bscs.pds4.packager.exception;

import java.util.List;

/**
 * Runtime exception that wraps a list of {@link PackagerMessage} classes.
 */
public class PackagerException extends RuntimeException {
    /**
     * Transient, so after serialization this field is null and getMessages returns null.
     */
    private final transient List<PackagerMessage> messages;

    public PackagerException(List<PackagerMessage> messages) {
        this.messages = messages;
    }

    public List<PackagerMessage> getMessages() {
        return messages;
    }
}
