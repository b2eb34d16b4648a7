package mailutil;

import java.io.PrintStream;
import java.text.MessageFormat;
import java.util.logging.Level;
import java.util.logging.Logger;

public final class MailLogger {
	public final Logger logger;
	public final String prefix;
	public final boolean verbose;
	public final PrintStream out;

	public MailLogger(Class<?> clazz, String prefix, boolean verbose,
			PrintStream out) {
		// The logger is named after the package, so all classes in a package share it.
		this.logger = Logger.getLogger(getPackageName(clazz));
		this.prefix = prefix;
		this.verbose = verbose;
		// A null stream falls back to System.out.
		this.out = out != null ? out : System.out;
	}

	/**
	 * Log a CONFIG message
	 */
	public void config(String msg) {
		log(Level.CONFIG, msg);
	}

	public final void println(String msg) {
		if (this.prefix != null)
			out.println(this.prefix + ": " + msg);
		else
			out.println(msg);
	}

	/**
	 * Log a FINE message
	 */
	public void fine(String msg) {
		log(Level.FINE, msg);
	}

	public final void printIfVerbose(String msg) {
		if (verbose)
			println(msg);
	}

	/**
	 * Skips frames up to the first MailLogger frame, then past all of them. The next frame is the
	 * caller. If none exists, this returns a synthetic element with line -1.
	 */
	public final StackTraceElement findCaller() {
		// deduce the caller's stack frame
		StackTraceElement[] stackFrames = new Throwable().getStackTrace();
		int frame = 0;
		// skip until own class
		for (; frame < stackFrames.length; frame++) {
			if (isOwnClass(stackFrames[frame].getClassName()))
				break;
		}
		// now skip own class
		for (; frame < stackFrames.length; frame++) {
			if (!isOwnClass(stackFrames[frame].getClassName()))
				break;
		}

		// return the caller
		if (frame < stackFrames.length) {
			return stackFrames[frame]; // return caller
		} else {
			return new StackTraceElement(MailLogger.class.getName(), "log",
					MailLogger.class.getName(), -1); // return us!
		}
	}

	public boolean isLoggable(Level level) {
		// With verbose set, every level counts as loggable, whatever the logger's level.
		return verbose || logger.isLoggable(level);
	}

	public final boolean isOwnClass(String className) {
		return MailLogger.class.getName().equals(className);
	}

	public void log(Level level, String msg) {
		// Verbose printing does not depend on the logger's level.
		printIfVerbose(msg);
		// only bother doing any work if we are actually going to log
		if (logger.isLoggable(level)) {
			StackTraceElement caller = findCaller();
			logger.logp(level, caller.getClassName(), caller.getMethodName(),
					msg);
		}
	}

	public void log(Level level, String msg, Object param1) {
		// Only the verbose copy is formatted here. The logger gets the raw pattern and param1
		// separately.
		if (verbose)
			msg = MessageFormat.format(msg, param1);
		printIfVerbose(msg);
		// only bother doing any work if we are actually going to log
		if (logger.isLoggable(level)) {
			StackTraceElement caller = findCaller();
			logger.logp(level, caller.getClassName(), caller.getMethodName(),
					msg, param1);
		}
	}

	/**
	 * With thrown null, only the message is printed.
	 */
	public void log(Level level, String msg, Throwable thrown) {
		// always print stack trace if verbose
		if (verbose) {
			if (thrown != null) {
				println(msg + ", THROW: ");
				thrown.printStackTrace(out);
			} else {
				println(msg);
			}
		}

		// only bother doing any work if we are actually going to log
		if (logger.isLoggable(level)) {
			StackTraceElement caller = findCaller();
			logger.logp(level, caller.getClassName(), caller.getMethodName(),
					msg, thrown);
		}
	}

	/**
	 * getPackage can be null. The name is then cut at the last dot, and a class with no dot yields
	 * "".
	 */
	public final String getPackageName(Class<?> clazz) {
		Package pkg = clazz.getPackage();
		if (pkg != null)
			return pkg.getName();
		String name = clazz.getName();
		int i = name.lastIndexOf('.');
		if (i > 0)
			return name.substring(0, i);
		return "";
	}
}
