/*
 * Takes the DownloadProgress out of each matching broadcast and passes it to the consumer given at
 * construction.
 */
package com.norlenex.nubo.data.download;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.norlenex.nubo.data.model.DownloadProgress;

import java.util.function.Consumer;

/** Receives the progress that EventDownloader broadcasts ("Download Status Listener") and hands it on. */
public class DownloadEventReceiver extends BroadcastReceiver {

    public static final String ACTION = "Download Status Listener";
    public static final String EXTRA_PROGRESS = "Download Status";

    private final Consumer<DownloadProgress> consumer;

    public DownloadEventReceiver(Consumer<DownloadProgress> consumer) {
        this.consumer = consumer;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The cast expects a DownloadProgress stored under EXTRA_PROGRESS. An intent without that
        // extra yields null and is dropped below, so the consumer is never handed null.
        DownloadProgress progress = (DownloadProgress) intent.getSerializableExtra(EXTRA_PROGRESS);
        if (progress != null) {
            consumer.accept(progress);
        }
    }
}
