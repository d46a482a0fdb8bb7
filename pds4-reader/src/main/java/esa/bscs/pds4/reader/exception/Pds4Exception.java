package esa.bscs.pds4.reader.exception;

import java.net.URL;

/**
 * Runtime exception thrown when a PDS4 label cannot be analysed.
 *
 */
public class Pds4Exception extends RuntimeException {

    private final URL labelLocation;

    private final String message;

    /**
     * Instantiates the exception.
     * @param labelLocation the location of the erroneous label.
     * @param cause the cause of the exception.
     */
    public Pds4Exception(URL labelLocation, Throwable cause) {
        super(cause);
        this.labelLocation = labelLocation;
        this.message = cause == null ? null : cause.getMessage();
    }

    public URL getLabelLocation() {
        return labelLocation;
    }

    @Override
    public String getMessage() {
        return message;
    }
}
