package esa.bscs.pds4.packager.resolver;

import java.time.Instant;

/**
 * Supplies the current instant, so that it can be substituted by other implementations.
 */
public interface TimeResolver {
    /**
     * Delivery names embed this instant. A fixed implementation gives reproducible names.
     */
    Instant currentInstant();
}
