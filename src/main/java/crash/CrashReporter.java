package crash;

import logging.Logger2;

/** Records non-fatal exceptions that the app caught, so they can be looked at later. */
public final class CrashReporter {

    public static final String TAG = "CrashReporter";

    private static final CrashReporter INSTANCE = new CrashReporter();

    private CrashReporter() {
    }

    public static CrashReporter getInstance() {
        return INSTANCE;
    }

    public void recordException(Throwable throwable) {
        Logger2.error(TAG, "Non-fatal exception recorded", throwable);
    }

    /** Adds a breadcrumb line to what is recorded with the next exceptions. */
    public void log(String message) {
        Logger2.info(TAG, message);
    }
}
