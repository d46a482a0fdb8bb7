package esa.bscs.pds4.packager.resolver;

import java.time.Instant;

/**
 * Plain implementation of the interface using {@link Instant} object for current system time.
 */
public class CurrentTimeResolverImpl implements TimeResolver {
    @Override
    public Instant currentInstant() {
        // Each call reads the system clock again, so consecutive names can differ.
        return Instant.now();
    }
}
