package analytics;

import android.os.Bundle;

import logging.Logger2;

/** Records usage events (e.g. screen views) with their parameters, so they can be looked at later. */
public final class Analytics {

    public static final String TAG = "Analytics";

    public void logEvent(String name, Bundle parameters) {
        Logger2.info(TAG, name + " " + (parameters != null ? parameters.toString() : "{}"));
    }
}
