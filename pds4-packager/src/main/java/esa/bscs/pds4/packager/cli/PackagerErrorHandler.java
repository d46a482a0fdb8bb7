package esa.bscs.pds4.packager.cli;

import esa.bscs.pds4.packager.exception.ClassificationException;
import esa.bscs.pds4.packager.exception.PackagerException;
import esa.bscs.pds4.packager.exception.PackagerMessage;
import esa.bscs.pds4.validate.exception.UnknownDictionaryStackException;
import esa.bscs.pds4.validate.exception.ValidationException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.BeanCreationException;

/**
 * Turns the packager's known failures into plain error lines and logs anything else with its stack
 * trace.
 */
public class PackagerErrorHandler implements Thread.UncaughtExceptionHandler {

    // Slf4j logger for this class
    private final static Logger LOGGER = LoggerFactory.getLogger(PackagerErrorHandler.class);

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        // An unknown dictionary stack is logged as its message alone, whether Spring reports it in a
        // BeanCreationException or in a subclass, such as the UnsatisfiedDependencyException of a bean that
        // depends on the stack. The other classes are compared exactly, so a subclass of any of them falls
        // through to the technical-error branch.
        if (e instanceof BeanCreationException
                && ((BeanCreationException) e).getRootCause() instanceof UnknownDictionaryStackException) {
            LOGGER.error(((BeanCreationException) e).getRootCause().getMessage());
        } else if (ClassificationException.class.equals(e.getClass())) {
            ClassificationException exception = (ClassificationException) e;
            for (String message : exception.getMessages()) {
                LOGGER.error(message);
            }
        } else if (PackagerException.class.equals(e.getClass())) {
            PackagerException exception = (PackagerException) e;
            for (PackagerMessage message : exception.getMessages()) {
                LOGGER.error(message.getContent());
            }
        } else if (ValidationException.class.equals(e.getClass())) {
            // Only a summary line is logged here; the validation details are not printed.
            LOGGER.error("Could not generate delivery because of validation issues.");
        } else {
            LOGGER.error("Technical error: ", e);
        }
    }
}
