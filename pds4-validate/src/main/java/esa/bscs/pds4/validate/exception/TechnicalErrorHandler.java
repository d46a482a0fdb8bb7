package esa.bscs.pds4.validate.exception;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * {@code UncaughtExceptionHandler} invoked when an otherwise uncaught technical error occurs.
 *
 */
public class TechnicalErrorHandler implements Thread.UncaughtExceptionHandler {
	/**
	 * Logger.
	 */
	private static final Logger LOGGER = LoggerFactory.getLogger(TechnicalErrorHandler.class);

	@Override
	public void uncaughtException(final Thread t, final Throwable e) {
		// Only logs; the thread still ends, and which thread failed is not recorded.
		LOGGER.error("Technical error: ", e);
	}

}
