/*
 * Times validation through two around-advices. One wraps each ValidationStep.validate run and logs
 * the step's class with elapsed time and message count. The other wraps NasaValidateBridge.apply
 * and logs the time taken per label location. Both hand back the proceeded result unchanged. In
 * the CLI, ProfilerConfig is added only with --verbose.
 */
package esa.bscs.pds4.validate.aspect;

import esa.bscs.pds4.reader.model.Pds4Label;
import esa.bscs.pds4.validate.model.ValidationMessage;

import java.util.List;

import org.apache.commons.lang3.time.StopWatch;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Aspect for performance monitoring of validation steps.
 *
 */
@Aspect
public class ValidateProfiler {

    private static final Logger LOGGER = LoggerFactory.getLogger(ValidateProfiler.class);

    @Around("execution(public * esa.bscs.pds4.validate.step.ValidationStep.validate(..))")
    public Object trackValidationStepExecution(ProceedingJoinPoint proceedingJoinPoint) throws Throwable {
        StopWatch clock = StopWatch.createStarted();
        Object returnValue = proceedingJoinPoint.proceed();
        clock.stop();

        // The cast relies on validate returning a list of messages, which is the list type the
        // Pds4ValidatorImpl loop collects.
        @SuppressWarnings("unchecked")
        List<ValidationMessage> messages = (List<ValidationMessage>) returnValue;

        LOGGER.info(
                "{} took {} returning {} messages",
                proceedingJoinPoint.getTarget().getClass().getSimpleName(),
                clock,
                messages.size()
        );

        return returnValue;
    }

    @Around("execution(public * esa.bscs.pds4.validate.step.NasaValidateBridge.apply(*))")
    public Object trackNasaValidateExecution(ProceedingJoinPoint proceedingJoinPoint) throws Throwable {
        StopWatch clock = StopWatch.createStarted();
        Object returnValue = proceedingJoinPoint.proceed();
        clock.stop();

        // apply(*) matches one-argument calls, so argument zero is the label whose location is
        // logged.
        Pds4Label input = (Pds4Label) proceedingJoinPoint.getArgs()[0];

        LOGGER.info(
                "Nasa validate took {} to validate location {}",
                clock,
                input.getLabelLocation().toExternalForm()
        );

        return returnValue;
    }
}
