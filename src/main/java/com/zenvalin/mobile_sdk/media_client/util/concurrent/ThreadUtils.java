package com.zenvalin.mobile_sdk.media_client.util.concurrent;

import android.os.Handler;
import android.os.Looper;

/** Thread helpers of the media client: run on the main thread, and sleep without a checked exception. */
public final class ThreadUtils {

    private ThreadUtils() {
    }

    /** Runs the job at once when called on the main thread, otherwise posts it there. */
    public static void runOnUiThread(Runnable job) {
        Looper mainLooper = Looper.getMainLooper();
        if (Looper.myLooper() == mainLooper) {
            job.run();
        } else {
            new Handler(mainLooper).post(job);
        }
    }

    /** Sleeps without throwing; an interrupt ends the sleep and stays set on the thread. */
    public static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
