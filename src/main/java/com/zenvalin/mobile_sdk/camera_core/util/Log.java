/*
 * No-op logging facade: every method ignores its arguments, and isLoggingEnabled reports false.
 */
package com.zenvalin.mobile_sdk.camera_core.util;

public class Log {
    public static void v(String tag, String message) {
    }

    public static void d(String tag, String message) {
    }

    public static void e(String tag, String message) {
    }

    public static void e(String tag, String message, Throwable throwable) {
    }

    public static void w(String tag, String message) {
    }

    public static void w(String tag, String message, Throwable throwable) {
    }

    public static void i(String tag, String message) {
    }

    /**
     * Callers gate optional logging on this, so CgiRetrofitFactory never adds its logging
     * interceptor.
     */
    public static boolean isLoggingEnabled() {
        return false;
    }
}
