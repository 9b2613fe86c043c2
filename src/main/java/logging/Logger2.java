/*
 * Only the seven level methods call android.util.Log, passing every message through text; all
 * other methods are aliases that forward to one of them. Logging a Throwable is possible only at
 * debug and error level.
 */
package logging;

import android.util.Log;

/** Static logging facade over {@link android.util.Log}; the short and long method names are synonyms. */
public final class Logger2 {

    private Logger2() {
    }

    public static void verbose(String tag, String message) {
        // Maps to Log.v; like every level method, it logs text(message), not the raw message.
        Log.v(tag, text(message));
    }

    public static void debug(String tag, String message) {
        Log.d(tag, text(message));
    }

    public static void debug(String tag, String message, Throwable throwable) {
        Log.d(tag, text(message), throwable);
    }

    public static void info(String tag, String message) {
        Log.i(tag, text(message));
    }

    public static void warn(String tag, String message) {
        Log.w(tag, text(message));
    }

    public static void error(String tag, String message) {
        Log.e(tag, text(message));
    }

    public static void error(String tag, String message, Throwable throwable) {
        // Log.e with a Throwable also writes its stack trace.
        Log.e(tag, text(message), throwable);
    }

    /** Debug level. */
    public static void log(String tag, String message) {
        debug(tag, message);
    }

    /**
     * Logs at debug level, not error, even though it takes a Throwable.
     */
    public static void log(String tag, String message, Throwable throwable) {
        debug(tag, message, throwable);
    }

    public static void d(String tag, String message) {
        debug(tag, message);
    }

    public static void d(String tag, String message, Throwable throwable) {
        debug(tag, message, throwable);
    }

    /**
     * i, w and e forward to info, warn and error, mirroring Log's short names.
     */
    public static void i(String tag, String message) {
        info(tag, message);
    }

    public static void w(String tag, String message) {
        warn(tag, message);
    }

    /**
     * Alias of warn, as in Logger.
     */
    public static void warning(String tag, String message) {
        warn(tag, message);
    }

    public static void e(String tag, String message) {
        error(tag, message);
    }

    /**
     * errorWithCause, exception, failure and logException all end in the three-argument error.
     */
    public static void errorWithCause(String tag, String message, Throwable throwable) {
        error(tag, message, throwable);
    }

    public static void exception(String tag, String message, Throwable throwable) {
        error(tag, message, throwable);
    }

    public static void failure(String tag, String message, Throwable throwable) {
        error(tag, message, throwable);
    }

    /**
     * The log-prefixed methods map to debug, info, warn and error.
     */
    public static void logDebug(String tag, String message) {
        debug(tag, message);
    }

    public static void logInfo(String tag, String message) {
        info(tag, message);
    }

    public static void logWarning(String tag, String message) {
        warn(tag, message);
    }

    public static void logError(String tag, String message) {
        error(tag, message);
    }

    public static void logException(String tag, String message, Throwable throwable) {
        error(tag, message, throwable);
    }

    // android.util.Log rejects a null message on a device.
    private static String text(String message) {
        // String.valueOf gives the text "null" for a null message, so such a call still logs.
        return String.valueOf(message);
    }
}
