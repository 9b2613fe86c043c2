/*
 * Downloads camera snapshot images over HTTP and stores them on the Camera objects held in the
 * device cache. Built with a camera id, run fetches only that camera; built without one, run walks
 * every zone's camera ids in order. For each camera, shouldFetch decides whether to fetch,
 * fetchSnapshot formats the URL and picks a cache policy by online state, and applySnapshot stores
 * the decoded bitmap. The constructor sets baseUrl and httpClient, which every fetch reads.
 */
package app.snapshot2;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import androidx.annotation.Nullable;

import app.camera2.Camera;
import app.contract.DeviceCache;

import com.norlenex.nubo.application.M2Application;
import com.norlenex.nubo.data.model.zone.Zone;

import logging.Logger2;

import image.cache.PicassoConfig;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import okhttp3.CacheControl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class SnapshotFetchRunnable implements Runnable {

    public static final int ZERO_VALUE = 0;
    public static final String TAG = "SnapshotFetchRunnable";
    /**
     * Sentinel that makes run fetch every zone's cameras; the no-argument constructor passes it.
     */
    public static final int NO_CAMERA_ID = -1;
    public static final int SNAPSHOT_TIMEOUT_SECONDS = 60;
    public static final String API_PATH = "/rest/v2.1";
    /**
     * fetchSnapshot fills the %s with the camera id through String.format.
     */
    public static final String SNAPSHOT_PATH_FORMAT = "/cameras/%s/snapshot?resolution=1280x720";
    /**
     * Used for online cameras: a cached response older than one minute is not accepted.
     */
    public static final CacheControl ONE_MINUTE_CACHE = new CacheControl.Builder()
            .maxAge(1, TimeUnit.MINUTES)
            .build();
    /**
     * Used for offline cameras: a cached response up to seven days past its expiry is still
     * accepted, so an old snapshot can be shown.
     */
    public static final CacheControl SEVEN_DAY_CACHE = new CacheControl.Builder()
            .maxStale(7, TimeUnit.DAYS)
            .build();

    public long cameraId;
    public volatile OkHttpClient httpClient;
    public String baseUrl;

    public SnapshotFetchRunnable() {
        this(NO_CAMERA_ID);
    }

    public SnapshotFetchRunnable(long cameraId) {
        this.cameraId = cameraId;
        initBaseUrl();
        initHttpClient();
    }

    public final void initBaseUrl() {
        // server url/rest/v2.1/cameras/CAMERA_ID/snapshot?resolution=1280x720
        baseUrl = M2Application.getServerUrl() + API_PATH + SNAPSHOT_PATH_FORMAT;
    }

    public final void initHttpClient() {
        // Builds a client only while the field is null; repeated calls keep the existing client.
        if (httpClient == null) {
            httpClient = PicassoConfig.createPicassoClient(M2Application.getAppContext(), Integer.MAX_VALUE);
        }
    }

    public final boolean shouldFetch(Camera camera) {
        // Example: an online camera with snapshots disabled is skipped, and an offline camera is
        // fetched either way. A null camera, meaning one not in the cache, is never fetched.
        return camera != null && (camera.isSnapshotEnabled() || !camera.isOnline());
    }

    public final void fetchSnapshot(final Camera camera) {
        // Example: camera id 42 produces baseUrl with %s replaced by 42.
        String url = String.format(baseUrl, camera.getId());
        Request request = new Request.Builder()
                .url(url)
                .cacheControl(camera.isOnline() ? ONE_MINUTE_CACHE : SEVEN_DAY_CACHE)
                .build();
        try {
            try (Response response = httpClient.newCall(request).execute()) {
                // A non-successful status or a missing body stores nothing; try-with-resources
                // closes the response in every case.
                if (response.isSuccessful() && response.body() != null) {
                    applySnapshot(camera.getId(), BitmapFactory.decodeStream(response.body().byteStream()));
                    response.body().close();
                }
            }
        } catch (IOException exception) {
            // Network failures are only logged; nothing is retried.
            Logger2.logError(TAG, "fetchSnapshot()::Failed: " + exception.getMessage());
        }
    }

    public final void applySnapshot(long cameraId, @Nullable Bitmap snapshot) {
        // A body that BitmapFactory cannot decode comes back as null and is ignored.
        if (snapshot == null) return;
        DeviceCache deviceCache = M2Application.getDeviceCache();
        // Looks the camera up again by id; if it is no longer cached, the bitmap is discarded.
        Camera camera = deviceCache.getCamera(cameraId);
        if (camera != null) {
            camera.setSnapshot(snapshot);
            deviceCache.evictStale();
        }
    }

    public final void fetchCameraSnapshot(long cameraId) {
        Camera camera = M2Application.getDeviceCache().getCamera(cameraId);
        if (shouldFetch(camera)) {
            fetchSnapshot(camera);
        }
    }

    @Override
    public void run() {
        if (this.cameraId != NO_CAMERA_ID) {
            fetchCameraSnapshot(cameraId);
        } else {
            // get all snapshots from all zones.
            Semaphore semaphore = new Semaphore(10);
            final List<Zone> zones = M2Application.getZoneRepository().getZones();
            if (!zones.isEmpty()) {
                for (final Zone zone : zones) {
                    for (long cameraId : zone.getCameraIds()) {
                        try {
                            semaphore.acquire();
                        } catch (InterruptedException exception) {
                            Logger2.logError(TAG, "run()::Interrupted: " + exception.getMessage());
                            return;
                        }
                        // Fetches run one after another on this thread, and each blocks until its
                        // response or failure.
                        fetchCameraSnapshot(cameraId);
                        semaphore.release();
                    }
                }
            }
        }
    }
}
