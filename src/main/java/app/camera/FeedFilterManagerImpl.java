/*
 * Stores per-zone feed filter sets in SharedPreferences and supplies display text and choices for
 * them. Filters are keyed by zone and type: type 0 holds camera ids as strings, and type 1 holds
 * string resource ids of detection types. getTextList builds the choices from the camera cache's
 * cameras in a zone and, for type 1, from each camera's detection capabilities fetched through the
 * application's API client. subscribeToZoneUpdates watches the zone list and removes camera ids
 * from a zone's saved type 0 filter once those cameras are no longer in the zone.
 */
package app.camera;

import android.content.SharedPreferences;
import android.content.res.Resources;

import com.norlenex.nubo.R;
import com.norlenex.nubo.application.M2Application;
import com.norlenex.nubo.data.model.zone.Zone;

import io.reactivex.Completable;
import io.reactivex.CompletableSource;
import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import app.contract.DeviceCache;
import app.contract.TextRepository;
import app.contract.ZoneRepository;

import app.camera2.Camera;

import detection.DetectionCapabilities;

import filters.SupportedTypes;

import logging.Logger2;

public class FeedFilterManagerImpl implements TextRepository {

    public static final String TAG = "FeedFilterManagerImpl";
    public static final long DEBOUNCE_TIME_MS = 500;
    public static final String FEED_FILTER_PREFIX = "FEED_FILTER_";
    /**
     * Filter ids are the decimal text of string resource ids, so getText can turn them back into
     * labels with Integer.parseInt and getString.
     */
    public static final String PERSON_FILTER_ID = Integer.toString(R.string.Person);
    public static final String OBJECT_FILTER_ID = Integer.toString(R.string.Object);
    public static final String SOUND_FILTER_ID = Integer.toString(R.string.Sound);
    public static final String VIDEO_MOTION_FILTER_ID = Integer.toString(R.string.VideoMotion);
    public static final String INFRARED_FILTER_ID = Integer.toString(R.string.Infrared);
    public static final String VIDEO_DOORBELL_FILTER_ID = Integer.toString(R.string.VideoDoorbell);

    public final SharedPreferences preferences;
    public final Resources resources;
    /**
     * Held while addSupportedTypes changes the set shared across a zone's cameras.
     */
    public final Object lock = new Object();
    public final CompositeDisposable disposables = new CompositeDisposable();
    public final DeviceCache cameraManager;
    public final ZoneRepository zoneManager;

    public FeedFilterManagerImpl(
            SharedPreferences preferences,
            DeviceCache cameraManager,
            ZoneRepository zoneManager,
            Resources resources
    ) {
        this.resources = resources;
        this.preferences = preferences;

        this.cameraManager = cameraManager;
        this.zoneManager = zoneManager;
    }

    @Override
    public void start() {
        disposables.dispose();
    }

    @Override
    public void stop() {
        disposables.add(subscribeToZoneUpdates());
    }

    @Override
    public void release() {
        disposables.clear();
    }

    public final Disposable subscribeToZoneUpdates() {
        // Zone lists emitted within 500 ms of each other collapse to the last one; each zone with
        // a non-empty camera filter is then synced. The success log runs only if the zone list
        // stream completes.
        return zoneManager.observeZoneList()
                .debounce(DEBOUNCE_TIME_MS, TimeUnit.MILLISECONDS)
                .flatMap(Observable::fromIterable)
                .filter(this::hasFilters)
                .flatMapCompletable(this::syncZoneFilters)
                .subscribeOn(Schedulers.io())
                .subscribe(
                        FeedFilterManagerImpl::logZoneSubscribeSuccess,
                        FeedFilterManagerImpl::logZoneSubscribeError
                );
    }

    public final Completable syncZoneFilters(Zone zone) {
        // Ids become strings so they compare equal to the strings saved in preferences.
        return Observable.fromIterable(zone.getCameraIds())
                .map(FeedFilterManagerImpl::longToString)
                .toList()
                .flatMapCompletable(zoneCameraIds -> removeStaleFilters(zone, zoneCameraIds));
    }

    @Override
    public String getText(int type, String id) {
        // Type 0 filters are camera ids, type 1 filters are string resource ids
        switch (type) {
            case 0:
                // Long.parseLong throws NumberFormatException for an id that is not a long.
                return cameraManager.getCameraName(Long.parseLong(id));
            case 1:
                try {
                    // Any failure, such as a non-numeric id or a missing resource, makes the raw
                    // id its own label.
                    return resources.getString(Integer.parseInt(id));
                } catch (Exception e) {
                    return id;
                }
            default:
                return null;
        }
    }

    @Override
    public List<String> getTextList(long zoneId, int type) {
        switch (type) {
            case 0:
                // blockingGet holds the calling thread until the list is built.
                return Observable.fromIterable(cameraManager.getCamerasInZone(zoneId))
                        .map(FeedFilterManagerImpl::cameraIdToString)
                        .toList()
                        .blockingGet();

            case 1:
                // One set collects every camera's types, so the result is their union in
                // first-seen order. For example, a camera with sound and then one with video
                // motion and sound give Sound then VideoMotion, before the config types and
                // SupportedTypes.filterTypes are applied.
                LinkedHashSet<String> supportedTypes = new LinkedHashSet<>();
                return Observable.fromIterable(cameraManager.getCamerasInZone(zoneId))
                        .flatMapSingle(FeedFilterManagerImpl::fetchDetectionCapabilities)
                        .flatMapSingle(detectionCapabilities -> collectSupportedTypes(supportedTypes, detectionCapabilities))
                        .last(new LinkedHashSet<>())
                        .map(FeedFilterManagerImpl::toArrayList)
                        .onErrorReturnItem(new ArrayList<>())
                        .blockingGet();

            default:
                return Collections.emptyList();
        }
    }

    public static SingleSource<DetectionCapabilities> fetchDetectionCapabilities(Camera camera) throws Exception {
        // Goes through the application-wide API client, not through a repository passed to the
        // constructor.
        return M2Application.getApiClient().getCameraApi().getDetectionCapabilities(camera.getId());
    }

    public static String cameraIdToString(Camera device) throws Exception {
        return Long.toString(device.getId());
    }

    @Override
    public Set<String> getTextSet(long zoneId, int type) {
        final String key = buildFilterKey(zoneId, type);

        // The stored set is copied because the set SharedPreferences returns must not be modified,
        // and callers such as removeStaleFilters change the result.
        return new HashSet<>(preferences.getStringSet(key, Collections.emptySet()));
    }

    @Override
    public void setTextSet(long zoneId, int type, Set<String> filters) {
        preferences.edit()
                .putStringSet(buildFilterKey(zoneId, type), new HashSet<>(filters))
                .apply();
    }

    public final String buildFilterKey(long zoneId, int filterType) {
        // For example, zone 42 and type 0 give the key "FEED_FILTER_42_0".
        return FEED_FILTER_PREFIX + zoneId + "_" + filterType;
    }

    public final void addSupportedTypes(DetectionCapabilities detectionCapabilities, LinkedHashSet<String> supportedTypes) {
        synchronized (lock) {
            if (detectionCapabilities.isVideoMotionSupported()) {
                supportedTypes.add(VIDEO_MOTION_FILTER_ID);
            }

            if (detectionCapabilities.isSoundSupported()) {
                supportedTypes.add(SOUND_FILTER_ID);
            }

            if (detectionCapabilities.isInfraredSupported()) {
                supportedTypes.add(INFRARED_FILTER_ID);
            }

            // Either flag of each pair is enough to offer the object or person filter.
            if (detectionCapabilities.isObjectSupported() || detectionCapabilities.isObjectDetectionSupported()) {
                supportedTypes.add(OBJECT_FILTER_ID);
            }

            if (detectionCapabilities.isPersonSupported() || detectionCapabilities.isPersonDetectionSupported()) {
                supportedTypes.add(PERSON_FILTER_ID);
            }

            // Detection types from the app config are added for every camera, whatever its
            // capabilities.
            for (String supportType : SupportedTypes.parseTypes(M2Application.getAppConfig().getDetectionTypes())) {
                supportedTypes.add(SupportedTypes.toFilterId(supportType));
            }

            SupportedTypes.filterTypes(supportedTypes);
        }
    }

    public static ArrayList<String> toArrayList(LinkedHashSet<String> supportedTypes) throws Exception {
        return new ArrayList<>(supportedTypes);
    }

    private SingleSource<LinkedHashSet<String>> collectSupportedTypes(LinkedHashSet<String> supportedTypes, DetectionCapabilities detectionCapabilities) throws Exception {
        addSupportedTypes(detectionCapabilities, supportedTypes);
        return Single.just(supportedTypes);
    }

    public final boolean hasFilters(Zone zone) {
        // Only zones with a saved camera filter are synced.
        return !getTextSet(zone.getId(), 0).isEmpty();
    }

    private CompletableSource removeStaleFilters(Zone zone, List<String> zoneCameraIds) throws Exception {
        final long zoneId = zone.getId();
        final Set<String> filterCameraIds = getTextSet(zoneId, 0);

        // Only rewrite the saved filter when it holds cameras that left the zone
        filterCameraIds.removeAll(zoneCameraIds);

        if (!filterCameraIds.isEmpty()) {
            // For example, a saved filter of {1, 2, 3} and zone cameras [2, 3, 4] leave {1}, so
            // the filter is rewritten to {2, 3}; a filter already inside the zone is not
            // rewritten.
            updateFilterCameras(zoneId, zoneCameraIds);
        }

        // Completes at once; apply has only queued the preference write.
        return Completable.complete();
    }

    public final void updateFilterCameras(long zoneId, List<String> zoneCameraIds) {
        // Re-reads the stored set and keeps the ids still in the zone, logging the sizes, such as
        // 3 -> 2 in the example above.
        final Set<String> ids = getTextSet(zoneId, 0);
        final Set<String> filteredIds = new HashSet<>();
        String value;

        for (Iterator<String> iterator = ids.iterator(); iterator.hasNext(); ) {
            value = iterator.next();

            if (zoneCameraIds.contains(value)) {
                filteredIds.add(value);
            }
        }

        Logger2.info(TAG, "updateFeedFilterCamerasPerZoneId()::" + zoneId + "::" + ids.size() + " -> " + filteredIds.size());

        setTextSet(zoneId, 0, filteredIds);
    }

    public static String longToString(Long aLong) throws Exception {
        return Long.toString(aLong);
    }

    public static void logZoneSubscribeSuccess() throws Exception {
        Logger2.info(TAG, "subscribeToZoneUpdates()::Success");
    }

    public static void logZoneSubscribeError(Throwable throwable) throws Exception {
        Logger2.error(TAG, "subscribeToZoneUpdates()::Failed: " + throwable.getMessage());
    }
}
