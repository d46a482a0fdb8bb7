package esa.bscs.pds4.packager.exception;

/**
 * A packaging error: its message code and its text.
 */
public class PackagerMessage {
    private final String code;

    private final String content;

    public PackagerMessage(String code, String content) {
        this.code = code;
        this.content = content;
    }

    public String getContent() {
        return content;
    }
}
