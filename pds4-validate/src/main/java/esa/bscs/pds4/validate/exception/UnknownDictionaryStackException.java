package esa.bscs.pds4.validate.exception;

/**
 * Raised when a dictionary stack is forced but unknown.
 *
 */
public class UnknownDictionaryStackException extends Exception {
    /**
     * Constructor.
     * @param message The error message.
     */
    public UnknownDictionaryStackException(String message) {
        // Checked exception carrying only a message, with no cause kept.
        super(message);
    }
}
