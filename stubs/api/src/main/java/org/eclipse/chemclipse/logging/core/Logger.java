/* Stand-in for ChemClipse's Logger: only the members the TideMS plug-ins call, on java.util.logging. */
package org.eclipse.chemclipse.logging.core;

import java.util.logging.Level;

public class Logger {

	private final java.util.logging.Logger logger;

	private Logger(Class<?> clazz) {
		logger = java.util.logging.Logger.getLogger(clazz.getName());
	}

	public static Logger getLogger(Class<?> clazz) {

		return new Logger(clazz);
	}

	public void debug(Object message) {

		log(Level.FINE, message);
	}

	public void warn(Object message) {

		log(Level.WARNING, message);
	}

	public void error(Object message) {

		log(Level.SEVERE, message);
	}

	private void log(Level level, Object message) {

		if(message instanceof Throwable) {
			logger.log(level, ((Throwable)message).toString(), (Throwable)message);
		} else {
			logger.log(level, String.valueOf(message));
		}
	}
}
