/*
 * Uncaught exception handler that reduces an unknown dictionary stack failure during bean creation
 * to its root cause's message, and logs anything else with its stack trace.
 */
package esa.bscs.pds4.validate.cli;

import esa.bscs.pds4.validate.exception.UnknownDictionaryStackException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.BeanCreationException;

class ValidationErrorHandler implements Thread.UncaughtExceptionHandler {

    private static final Logger LOGGER = LoggerFactory.getLogger(ValidationErrorHandler.class);

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        // Classes are compared with equals, so subclasses of either exception take the generic
        // branch.
        if (
                BeanCreationException.class.equals(e.getClass())
                && UnknownDictionaryStackException.class.equals(((BeanCreationException)e).getRootCause().getClass())
        ) {
            LOGGER.error(((BeanCreationException)e).getRootCause().getMessage());
        } else {
            LOGGER.error("Technical error: ", e);
        }
    }
}
