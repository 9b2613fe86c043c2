/*
 * Each method passes its arguments unchanged to a Logger2 method, so Logger2 decides the output
 * and null handling.
 */
package logging;

/** Second static logging facade, same levels as {@link Logger2}, to which it delegates. */
public final class Logger {

    private Logger() {
    }

    public static void verbose(String tag, String message) {
        Logger2.verbose(tag, message);
    }

    public static void debug(String tag, String message) {
        Logger2.debug(tag, message);
    }

    public static void info(String tag, String message) {
        Logger2.info(tag, message);
    }

    public static void warn(String tag, String message) {
        Logger2.warn(tag, message);
    }

    /**
     * Alias of warn.
     */
    public static void warning(String tag, String message) {
        Logger2.warn(tag, message);
    }

    public static void error(String tag, String message) {
        Logger2.error(tag, message);
    }

    public static void error(String tag, String message, Throwable throwable) {
        Logger2.error(tag, message, throwable);
    }

    /**
     * Logs at error level, exactly as the three-argument error does; debug, info and warn have no
     * Throwable variant here.
     */
    public static void exception(String tag, String message, Throwable throwable) {
        Logger2.error(tag, message, throwable);
    }
}
