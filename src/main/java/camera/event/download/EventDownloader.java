/*
 * Downloads a camera event's recording into the downloads directory and reports its status through
 * a notification and a broadcast. start publishes a Downloading status, fetches the event's
 * metadata on an io scheduler, and hands the recording URL to download, which streams the response
 * to disk in 4096-byte chunks. Every status passes through dispatchProgress: Downloading statuses
 * are throttled, while Completed and Error go out at once, and Error first deletes the output
 * file. publishProgress stores the status on the event before updateNotification reads it back,
 * and the timestamps lastProgressTime and lastNotifyTime carry the throttling state between calls.
 */
package camera.event.download;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.content.FileProvider;

import auth.AuthHeaders;
import auth.AuthType;

import com.norlenex.nubo.R;
import com.norlenex.nubo.application.M2Application;
import com.norlenex.nubo.data.model.DownloadProgress;
import com.norlenex.nubo.data.model.events.CameraEvent;

import androidx.annotation.NonNull;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;


import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import util.DateFormats;
import util.PendingIntentFactory;
import util.StorageDirs;

public class EventDownloader {
    public final static String LOG_TAG = "EventDownloader";
    public final static int BUFFER_SIZE = 4096;
    public final static int HTTP_OK = 200;
    public final static int TIMEOUT_SECONDS = 180;
    /**
     * Minimum gap between Downloading notifications, checked in shouldSkipNotification; Completed
     * and Error are never held back by it.
     */
    public final static long NOTIFY_THROTTLE_MS = 300;
    /**
     * Minimum gap between published Downloading statuses; since notifications are only updated
     * from publishProgress, Downloading notifications also come at most this often.
     */
    public final static int PROGRESS_INTERVAL_MS = 500;
    public final static String HEADER_ACCEPT = "Accept";
    public final static String MIME_TYPE_MP4 = "video/mp4";

    public static String CHANNEL_ID = "CameraManager Event Download";
    public final CompositeDisposable disposables = new CompositeDisposable();
    public final Context context;
    public final CameraEvent event;
    /**
     * Set as soon as the channel is first requested, so later notifications from this instance
     * skip registering it again.
     */
    public volatile boolean channelCreated;
    /**
     * Both timestamps start at 0, so the first Downloading publish and the first notification are
     * never throttled.
     */
    public long lastNotifyTime;
    public long lastProgressTime;

    public EventDownloader(Context context, @NonNull CameraEvent event) {
        this.context = context;
        this.event = event;
    }

    public void start() {
        dispatchProgress(new DownloadProgress(DownloadStatus.Downloading, event.getId()));

        // onEventLoaded runs on the io thread, so the blocking download it starts does not run on
        // the caller's thread; the subscription is kept in disposables.
        disposables.add(M2Application.getApiClient().getEventApi().getEvent(event.getId())
                .subscribeOn(Schedulers.io())
                .subscribe(e -> onEventLoaded(e), e -> onEventFetchError(e)));
    }

    private void onEventLoaded(CameraEvent event) throws Exception {
        // A missing recording and a recording without a URL both give null and end in the Error
        // branch.
        String downloadUrl = event.getRecording() != null ? event.getRecording().getUrl() : null;
        if (downloadUrl != null) {
            download(downloadUrl);
        } else {
            // The parameter shadows the field, so this.event is used to report on the event this
            // downloader was built with.
            dispatchProgress(new DownloadProgress(DownloadStatus.Error, this.event.getId(), 0,
                    context.getString(R.string.DownloadEventNoRecordingAttached)));
        }
    }

    private void onEventFetchError(Throwable throwable) throws Exception {
        Log.e(LOG_TAG, "getEvent()::Failed: " + throwable.getMessage());
        dispatchProgress(new DownloadProgress(DownloadStatus.Error, event.getId(), 0,
                context.getString(R.string.DownloadEventFailedToFetchMetadata)));
    }

    /**
     * Resolves the event's file name under the downloads directory, creating parent directories
     * and an empty file if absent; an existing file is left as is, and null is returned only if
     * the file still does not exist afterwards.
     */
    public final File getOutputFile() {
        var outputFile = new File(StorageDirs.getDownloadsDir(), event.getFileName());
        outputFile.getParentFile().mkdirs();

        try {
            outputFile.createNewFile();
        } catch (IOException e) {
            Log.e(LOG_TAG, "Failed to create file " + event.getFileName());
        }

        return outputFile.exists() ? outputFile : null;
    }

    public final void download(@NonNull String downloadUrl) {
        var call = buildCall(downloadUrl);
        // If the file cannot be created, the method returns without dispatching any status.
        var outputFile = getOutputFile();

        if (outputFile == null) {
            return;
        }

        // Opening the stream truncates any earlier content, and try-with-resources closes it on
        // every path out of the block.
        try (
                var fileOutputStream = new FileOutputStream(outputFile)
        ) {
            // Stream response to file
            var execute = call.execute();
            var responseBody = execute.body();

            // If didn't receive successful response
            if (!(execute.code() == HTTP_OK && responseBody != null)) {
                if (responseBody != null) {
                    responseBody.close();
                }

                // The Error status makes dispatchProgress delete the partly opened output file.
                dispatchProgress(new DownloadProgress(DownloadStatus.Error, event.getId()));
                return;
            }

            // Read the inputStream until done
            var inputStream = responseBody.byteStream();
            var buffer = new byte[BUFFER_SIZE];
            long totalBytesRead = 0;
            // contentLength is -1 when the server reports no length, which routes completion to
            // the check after the loop.
            long fileSize = responseBody.contentLength();
            int bytesRead;
            while ((bytesRead = inputStream.read(buffer)) != -1) {
                fileOutputStream.write(buffer, 0, bytesRead);
                totalBytesRead += bytesRead;

                // Example: 2048 of 8192 bytes read gives (int) (2048 * 100f / 8192) = 25; with no
                // reported length the percent stays 0.
                int percent = fileSize > 0 ? (int) (totalBytesRead * 100f / fileSize) : 0;

                // Completed is sent and the file scanned once the bytes read reach the reported
                // length, or after the stream ends when no length is reported.
                if (fileSize > 0 && totalBytesRead >= fileSize) {
                    dispatchProgress(new DownloadProgress(DownloadStatus.Completed, event.getId(), percent));
                    scanMediaFile(outputFile); // new media file on gallery
                } else {
                    dispatchProgress(new DownloadProgress(DownloadStatus.Downloading, event.getId(), percent));
                }
            }

            // With no reported length, Completed is sent with 100 only after the stream ends.
            if (fileSize <= 0) {
                dispatchProgress(new DownloadProgress(DownloadStatus.Completed, event.getId(), 100));
                scanMediaFile(outputFile); // new media file on gallery
            }
        } catch (IOException e) {
            Log.e(LOG_TAG, "download()::Failed: " + e.getMessage());
            dispatchProgress(new DownloadProgress(DownloadStatus.Error, event.getId()));
        }
    }

    /**
     * Each download builds a fresh client with 180-second connect and read timeouts.
     */
    public final Call buildCall(String downloadUrl) {
        var request = buildRequest(downloadUrl, requestHeaders());
        var client = buildClient();

        return client.newCall(request);
    }

    public final Map<String, String> requestHeaders() {
        // Copies the user auth headers into a new map so the Accept header can be added; put
        // replaces any Accept already present.
        Map<String, String> headers = new HashMap<>(AuthHeaders.getHeaders(AuthType.User));
        headers.put(HEADER_ACCEPT, MIME_TYPE_MP4);

        return headers;
    }

    public final OkHttpClient buildClient() {
        return new OkHttpClient.Builder()
                .connectTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
                .readTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
                .build();
    }

    /**
     * Wraps the output file in a FileProvider content URI with a read grant so the viewing app can
     * open it; used as the tap action of the Completed notification.
     */
    public final PendingIntent buildOpenIntent() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        String authority = context.getString(R.string.file_provider);
        Uri outputUri = FileProvider.getUriForFile(context, authority, getOutputFile());

        intent.setDataAndType(outputUri, MIME_TYPE_MP4);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        return PendingIntentFactory.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    public final Request buildRequest(String downloadUrl, Map<String, String> headers) {
        Request.Builder requestBuilder = new Request.Builder();

        for (Map.Entry<String, String> header : headers.entrySet()) {
            requestBuilder.addHeader(header.getKey(), header.getValue());
        }

        return requestBuilder
                .url(downloadUrl)
                .get()
                .build();
    }

    /**
     * NotStarted matches no case and is dropped without publishing.
     */
    public final void dispatchProgress(DownloadProgress progress) {
        switch (progress.getStatus()) {
            case Downloading:
                throttledPublish(progress);
                break;

            case Completed:
            case Error:
                // Completed shares this case, but only Error deletes the file.
                if (progress.getStatus() == DownloadStatus.Error) {
                    deleteFile();
                }

                publishProgress(progress);
                break;
        }
    }

    /**
     * getOutputFile creates the file when absent, so a successful call here yields an existing
     * file that is then deleted.
     */
    public final void deleteFile() {
        var file = getOutputFile();
        if (file != null && file.exists()) {
            file.delete();
        }
    }

    public final void updateNotification() {
        if (shouldSkipNotification()) {
            return;
        }

        var notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager == null) {
            return;
        }

        createChannel(notificationManager);
        // Recorded for every posted notification, including Completed and Error, which resets the
        // throttle window.
        lastNotifyTime = System.currentTimeMillis();

        var format = DateFormats.getDateTimeFormat(context);
        var timestamp = format.format(event.getTimestamp());
        var builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setContentTitle(String.format("%s %s", event.getTitle(), timestamp))
                .setContentText(event.getFileName())
                .setSmallIcon(R.drawable.ic_push_notification)
                .setColor(context.getResources().getColor(R.color.dark));

        // Completed has no break, so it also runs the Error branch: both clear the progress bar
        // and auto-cancel, and Completed adds the open intent.
        switch (event.getDownloadProgress().getStatus()) {
            case Completed:
                builder.setContentIntent(buildOpenIntent());
            case Error:
                builder.setProgress(0, 0, false).setAutoCancel(true);
                break;

            case Downloading:
                builder.setProgress(100, event.getDownloadProgress().getPercent(), false);
                break;
        }

        // The id comes from the event id, so later statuses for the same event replace its
        // notification.
        notificationManager.notify(Long.valueOf(event.getId()).intValue(), builder.build());
    }

    public final void createChannel(NotificationManager notificationManager) {
        if (!channelCreated) {
            channelCreated = true;
            final var name = context.getString(R.string.Download);

            final int importance = NotificationManager.IMPORTANCE_DEFAULT;
            final var channel = new NotificationChannel(CHANNEL_ID, name, importance);

            notificationManager.createNotificationChannel(channel);
        }
    }

    public final void throttledPublish(DownloadProgress progress) {
        // Example: last publish at 1000 ms and now 1300 ms gives 300 < 500, so the status is
        // dropped.
        var elapsedTimeAfterLastProgress = System.currentTimeMillis() - lastProgressTime;

        if (elapsedTimeAfterLastProgress < PROGRESS_INTERVAL_MS) {
            return;
        }

        lastProgressTime = System.currentTimeMillis();
        publishProgress(progress);
    }

    /**
     * Returns true when no status is set, false for Completed and Error, and otherwise true only
     * within 300 ms of the last notification.
     */
    public final boolean shouldSkipNotification() {
        var progress = event.getDownloadProgress();

        if (progress == null) {
            return true;
        }

        switch (progress.getStatus()) {
            case Completed:
            case Error:
                return false;
        }

        var notifyThrottleElapsed = System.currentTimeMillis() - lastNotifyTime;

        return notifyThrottleElapsed < NOTIFY_THROTTLE_MS;
    }

    /**
     * The status is stored first because updateNotification reads it from the event.
     */
    public final void publishProgress(DownloadProgress progress) {
        event.setDownloadProgress(progress);

        updateNotification();

        // Receivers must match this action string and the "Download Status" extra key.
        var intent = new Intent("Download Status Listener");
        intent.putExtra("Download Status", progress);
        context.sendBroadcast(intent);
    }

    public final void scanMediaFile(File outputFile) {
        // Asks the media scanner to index the finished file so it appears in the gallery.
        var intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(outputFile));
        context.sendBroadcast(intent);
    }

    /**
     * NotStarted is never produced here; dispatchProgress ignores it.
     */
    public enum DownloadStatus {
        NotStarted,
        Downloading,
        Completed,
        Error
    }
}
