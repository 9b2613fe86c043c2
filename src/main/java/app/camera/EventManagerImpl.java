/*
 * Keeps camera events in an EventStore and publishes the whole list through eventsSubject whenever
 * it changes. Each mutating call runs one Rx chain: pick events from the input or the store,
 * adjust them, save or delete them, then republish. The republish step, publishEventsAsync,
 * re-reads the store, emits the full list and rebuilds positionList, the indices where a new day
 * begins. refreshCameraCache takes a snapshot of the application's device map into cameraCache,
 * which is used to reject events for unknown cameras and to copy camera names and details onto
 * events. Every chain is held in disposables until clear().
 */
package app.camera;

import android.util.LongSparseArray;

import com.norlenex.nubo.application.M2Application;
import com.norlenex.nubo.data.model.DownloadProgress;
import com.norlenex.nubo.data.model.events.CameraEvent;


import camera.event.download.EventDownloader;

import eventsapi.EventApi;

import app.contract.CameraEventStore;

import app.fetch.BaseFetcher;
import app.fetch.EventFetcher;

import app.camera2.Camera;
import app.camera2.EventType;

import logging.Logger2;

import storage.EventStore;

import io.reactivex.Completable;
import io.reactivex.CompletableSource;
import io.reactivex.Observable;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.BehaviorSubject;
import io.reactivex.subjects.Subject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EventManagerImpl implements CameraEventStore {

    public static final String TAG = "EventManagerImpl";
    /**
     * Sets how far an event timestamp may run ahead of the device clock. With now = 1,000,000 ms,
     * an event at 1,004,000 (4,000 ahead) passes, while one at 1,006,000 (6,000 ahead) is rejected
     * by isEventInvalid.
     */
    public static final long MAX_CLOCK_SKEW_MS = 5000L;

    public final EventStore eventStore = new EventStore();
    /**
     * The whole reference is replaced by refreshCameraCache. addEvents, trimCache and flush
     * refresh it before reading; isEventInvalid reads whatever snapshot is current.
     */
    public LongSparseArray<Camera> cameraCache = new LongSparseArray<>();

    public final BaseFetcher remoteEventSource;

    /**
     * Holds the start index of each day group in the last published list; it is rebuilt on every
     * publish and handed out live by getEventTypes.
     */
    public final ArrayList<Integer> positionList = new ArrayList<>();
    /**
     * A BehaviorSubject replays its latest list to each new subscriber. Seeding it in the
     * constructor means observeEvents delivers a list at once, empty until the first publish.
     */
    public final Subject<List<CameraEvent>> eventsSubject = BehaviorSubject.create();

    /**
     * Replaced wholesale by deleteKeys and returned without copying by getKeys, so a caller's
     * reference reflects later replacements.
     */
    public final List<String> eventTypes = new ArrayList<>();
    public final Map<String, EventType> eventTypeConfigs
        = new HashMap<>();

    public final CompositeDisposable disposables = new CompositeDisposable();

    public EventManagerImpl(final EventApi eventApi) {
        // The fetcher is built once with the API and this instance; clear() resets it instead of
        // creating a new one.
        remoteEventSource = new EventFetcher(eventApi, this);
        eventsSubject.onNext(Collections.<CameraEvent>emptyList());
    }

    @Override
    public Date getLastSync() {
        Date lastSync = null;
        // Only index 0 of the store's list is read. The result is null when the store is empty,
        // when that entry is null, or when it has no date.
        final List<CameraEvent> events = eventStore.getAll();
        if (!(events == null || events.isEmpty())) {
            final CameraEvent last = events.get(0);
            if (last != null) {
                lastSync = last.getDate();
            }
        }
        return lastSync;
    }

    @Override
    public void clear() {
        // clear() emits nothing on eventsSubject, so observers keep the last published list until
        // the next publish.
        eventStore.clear();
        cameraCache.clear();
        remoteEventSource.reset();
        disposables.clear();
    }

    @Override
    public void addEvent(@NonNull final CameraEvent event) {
        // A singleton list sends a single event through the same validate, enrich and save chain
        // as a batch.
        addEvents(Collections.singletonList(event));
    }

    @Override
    public void putMetadata(final Map<String, EventType> eventTypeMap) {
        // A null or empty map leaves the previous configs in place instead of wiping them.
        if (!(eventTypeMap == null || eventTypeMap.isEmpty())) {
            eventTypeConfigs.clear();
            eventTypeConfigs.putAll(eventTypeMap);
        }
    }

    @Override
    public void addEvents(@NonNull final List<CameraEvent> events) {
        // The refresh comes first because both the filter and enrichEvent read cameraCache. The
        // filter drops events whose camera is missing, and that is what keeps the unguarded
        // lookups in enrichEvent from returning null.
        refreshCameraCache();
        // With no subscribeOn, the iteration, saveAll and republish all run on the thread calling
        // addEvents. toList emits even when every event was filtered out, so an all-invalid batch
        // still saves an empty list and republishes.
        disposables.add(
            Observable.fromIterable(events)
                .filter(new Predicate<CameraEvent>() {
                    @Override
                    public boolean test(final CameraEvent event) throws Exception {
                        return isValidEvent(event);
                    }
                })
                .map(new Function<CameraEvent, CameraEvent>() {
                    @Override
                    public CameraEvent apply(final CameraEvent event) throws Exception {
                        return enrichEvent(event);
                    }
                })
                .toList()
                .flatMapCompletable(new Function<List<CameraEvent>,
                        CompletableSource>() {
                    @Override
                    public CompletableSource apply(
                            @NonNull final List<CameraEvent> cameraEvents)
                                    throws Exception {
                        return persistAddedEvents(cameraEvents);
                    }
                })
                .subscribe(
                    new Action() {
                        @Override
                        public void run() throws Exception {
                            onEventsAdded();
                        }
                    },
                    new Consumer<Throwable>() {
                        @Override
                        public void accept(final Throwable throwable)
                                throws Exception {
                            onEventsAddFailed(throwable);
                        }
                    }
                )
        );
    }

    @Override
    public void fetchEvents(final List<Long> cameraIds) {
        // Delegates to the remote fetcher with the given camera IDs and the user rights.
        remoteEventSource.fetch(cameraIds, M2Application.getUserRightsManager());
    }

    @Override
    public void deleteKeys(final List<String> eventTypeList) {
        // As with putMetadata, null or empty input keeps the current list.
        if (!(eventTypeList == null || eventTypeList.isEmpty())) {
            eventTypes.clear();
            eventTypes.addAll(eventTypeList);
        }
    }

    @Override
    public List<String> getKeys() {
        return eventTypes;
    }

    @Override
    public Map<String, EventType> getMetadata() {
        return eventTypeConfigs;
    }

    @Override
    public void clearOlderThan(final long timestamp) {
        // The store is checked and trimmed by exactly this key, so at most one entry is removed. A
        // key not in the store does nothing and also skips the republish.
        if (eventStore.contains(timestamp)) {
            // Deletion happens synchronously on the caller; only the republish is moved to the io
            // scheduler.
            eventStore.delete(timestamp);
            disposables.add(
                publishEventsAsync()
                    .subscribeOn(Schedulers.io())
                    .subscribe(
                        new Action() {
                            @Override
                            public void run() throws Exception {
                                onEventDeleted();
                            }
                        },
                        new Consumer<Throwable>() {
                            @Override
                            public void accept(final Throwable throwable)
                                    throws Exception {
                                onEventDeleteFailed(throwable);
                            }
                        }
                    )
            );
        }
    }

    @Override
    public void trimCache() {
        refreshCameraCache();
        // eventStore.getAll() is evaluated on the calling thread when the chain is built;
        // subscribeOn moves only the filtering, deletion and republish to io.
        disposables.add(
            Observable.fromIterable(eventStore.getAll())
                .filter(new Predicate<CameraEvent>() {
                    @Override
                    public boolean test(final CameraEvent event) throws Exception {
                        // This removes every stored event whose camera id is not a key of the
                        // freshly refreshed device map.
                        return isUnknownCamera(event);
                    }
                })
                .map(new Function<CameraEvent, Long>() {
                    @Override
                    public Long apply(final CameraEvent event) throws Exception {
                        return event.getId();
                    }
                })
                .toList()
                .flatMapCompletable(new Function<List<Long>, CompletableSource>() {
                    @Override
                    public CompletableSource apply(@NonNull final List<Long> etts)
                                    throws Exception {
                        return deleteEventsByIds(etts);
                    }
                })
                .subscribeOn(Schedulers.io())
                .subscribe(
                    new Action() {
                        @Override
                        public void run() throws Exception {
                            onRedundantEventsCleaned();
                        }
                    },
                    new Consumer<Throwable>() {
                        @Override
                        public void accept(final Throwable throwable)
                                throws Exception {
                            onRedundantEventsCleanFailed(throwable);
                        }
                    }
                )
        );
    }

    @Override
    public void updateEventLabel(final long cameraId, final String cameraName) {
        // cameraCache is not refreshed here. The given name is written onto every stored event of
        // that camera, which are then saved and republished on io.
        disposables.add(
            Observable.fromIterable(eventStore.getAll())
                .filter(new Predicate<CameraEvent>() {
                    @Override
                    public boolean test(final CameraEvent event) throws Exception {
                        return matchesCameraIdEvent(cameraId, event);
                    }
                })
                .map(new Function<CameraEvent, CameraEvent>() {
                    @Override
                    public CameraEvent apply(final CameraEvent event) throws Exception {
                        return withCameraName(cameraName, event);
                    }
                })
                .toList()
                .flatMapCompletable(new Function<List<CameraEvent>, CompletableSource>() {
                    @Override
                    public CompletableSource apply(
                            @NonNull final List<CameraEvent> cameraEvents)
                                    throws Exception {
                        return persistRenamedEvents(cameraEvents);
                    }
                })
                .subscribeOn(Schedulers.io())
                .subscribe(
                    new Action() {
                        @Override
                        public void run() throws Exception {
                            onCameraNameUpdated();
                        }
                    },
                    new Consumer<Throwable>() {
                        @Override
                        public void accept(final Throwable throwable)
                                throws Exception {
                            onCameraNameUpdateFailed(throwable);
                        }
                    }
                )
        );
    }

    @Override
    public void removeEvent(final long cameraId) {
        // With no subscribeOn, the deletion of this camera's events and the republish run on the
        // calling thread.
        disposables.add(
            Observable.fromIterable(eventStore.getAll())
                .filter(new Predicate<CameraEvent>() {
                    @Override
                    public boolean test(final CameraEvent event) throws Exception {
                        return matchesCameraId(cameraId, event);
                    }
                })
                .map(new Function<CameraEvent, Long>() {
                    @Override
                    public Long apply(final CameraEvent event) throws Exception {
                        return event.getId();
                    }
                })
                .toList()
                .flatMapCompletable(new Function<List<Long>, CompletableSource>() {
                    @Override
                    public CompletableSource apply(@NonNull final List<Long> etts)
                                    throws Exception {
                        return deleteCameraEventRecords(etts);
                    }
                })
                .subscribe(
                    new Action() {
                        @Override
                        public void run() throws Exception {
                            onEventsForCameraDeleted();
                        }
                    },
                    new Consumer<Throwable>() {
                        @Override
                        public void accept(final Throwable throwable)
                                throws Exception {
                            onEventsForCameraDeleteFailed(throwable);
                        }
                    }
                )
        );
    }

    @Override
    public CameraEvent getEvent(final long eventTimeInMillis) {
        // The lookup uses the same key as eventStore.contains(event.getId()) in isStored.
        return eventStore.get(eventTimeInMillis);
    }

    @Override
    public Observable<List<CameraEvent>> observeEvents() {
        return eventsSubject;
    }

    @Override
    public void setLocalEvents(final List<CameraEvent> events) {
        // Incoming events supply only ids and file paths. Ids not in the store are dropped, and
        // what gets saved is the stored instance as updated by markDownloaded.
        disposables.add(
            Observable.fromIterable(events)
                .filter(new Predicate<CameraEvent>() {
                    @Override
                    public boolean test(final CameraEvent event) throws Exception {
                        return isStored(event);
                    }
                })
                .map(new Function<CameraEvent, CameraEvent>() {
                    @Override
                    public CameraEvent apply(final CameraEvent event) throws Exception {
                        return markDownloaded(event);
                    }
                })
                .toList()
                .flatMapCompletable(new Function<List<CameraEvent>, CompletableSource>() {
                    @Override
                    public CompletableSource apply(
                            @NonNull final List<CameraEvent> cameraEvents)
                                    throws Exception {
                        return persistDownloadedEvents(cameraEvents);
                    }
                })
                .subscribeOn(Schedulers.io())
                .subscribe(
                    new Action() {
                        @Override
                        public void run() throws Exception {
                            onDownloadedEventsUpdated();
                        }
                    },
                    new Consumer<Throwable>() {
                        @Override
                        public void accept(final Throwable throwable)
                                throws Exception {
                            onDownloadedEventsUpdateFailed(throwable);
                        }
                    }
                )
        );
    }

    @Override
    public long getLatestTimestamp() {
        final Date latestTimestamp = getLastSync();
        // Gives 0 when getLastSync finds no date.
        return latestTimestamp != null ? latestTimestamp.getTime() : 0;
    }

    @Override
    public boolean isLoadedForCameras(final List<Long> cameraIds) {
        return remoteEventSource.isFetchComplete(cameraIds);
    }

    @Override
    public void flush() {
        // Copies current camera names and details from the refreshed device map onto every stored
        // event, then saves and republishes on io.
        refreshCameraCache();
        disposables.add(
            Observable.fromIterable(eventStore.getAll())
                .map(new Function<CameraEvent, CameraEvent>() {
                    @Override
                    public CameraEvent apply(final CameraEvent event) throws Exception {
                        return applyCameraDetails(event);
                    }
                })
                .toList()
                .flatMapCompletable(new Function<List<CameraEvent>, CompletableSource>() {
                    @Override
                    public CompletableSource apply(
                            @NonNull final List<CameraEvent> cameraEvents)
                                    throws Exception {
                        return persistUpdatedEvents(cameraEvents);
                    }
                })
                .subscribeOn(Schedulers.io())
                .subscribe(
                    new Action() {
                        @Override
                        public void run() throws Exception {
                            onCameraNamesUpdated();
                        }
                    },
                    new Consumer<Throwable>() {
                        @Override
                        public void accept(final Throwable throwable)
                                throws Exception {
                            onCameraNamesUpdateFailed(throwable);
                        }
                    }
                )
        );
    }

    @Override
    public List<Integer> getEventTypes() {
        // This is the live positionList, rebuilt on every publish, not a copy.
        return positionList;
    }

    private boolean isStored(final CameraEvent event) throws Exception {
        return eventStore.contains(event.getId());
    }

    private CameraEvent markDownloaded(final CameraEvent event) throws Exception {
        // The filter before this step has confirmed the id is in the store. The stored event keeps
        // its own fields and only gains the Completed status and the incoming file path.
        final CameraEvent cachedEvent = eventStore.get(event.getId());
        cachedEvent.setDownloadProgress(new DownloadProgress(EventDownloader.DownloadStatus.Completed, cachedEvent.getId()));
        cachedEvent.setFilePath(event.getFilePath());
        return cachedEvent;
    }

    private CompletableSource persistDownloadedEvents(
        final List<CameraEvent> cameraEvents) throws Exception {
        // saveAll runs as soon as flatMapCompletable hands over the list. The returned completable
        // defers only the republish, which then completes the same chain. The other persist and
        // delete helpers follow this same shape.
        eventStore.saveAll(cameraEvents);
        return publishEventsAsync();
    }

    private static void onDownloadedEventsUpdated() throws Exception {
        Logger2.debug(TAG, "updateDownloadedEvents()::Done");
    }

    private static void onDownloadedEventsUpdateFailed(
        final Throwable throwable) throws Exception {
        Logger2.exception(TAG, "updateDownloadedEvents()::Failed", throwable);
    }

    private CameraEvent applyCameraDetails(final CameraEvent event) throws Exception {
        // Events whose camera is missing are returned unchanged. When the camera has no details,
        // the old details stay but the name is still replaced.
        final Camera camera = cameraCache.get(event.getCameraId());
        if (camera != null) {
            event.setCameraName(camera.getName());
            if (camera.getDetails() != null) {
                event.setCameraDetails(camera.getDetails());
            }
        }
        return event;
    }

    private CompletableSource persistUpdatedEvents(
        final List<CameraEvent> cameraEvents) throws Exception {
        eventStore.saveAll(cameraEvents);
        return publishEventsAsync();
    }

    private static void onCameraNamesUpdated() throws Exception {
        Logger2.debug(TAG, "updateCameraNames()::Done");
    }

    private static void onCameraNamesUpdateFailed(final Throwable throwable) throws Exception {
        Logger2.exception(TAG, "updateCameraNames()::Failed", throwable);
    }

    private static CameraEvent withCameraName(final String newCameraName,
                                              final CameraEvent event) throws Exception {
        event.setCameraName(newCameraName);
        return event;
    }

    private CompletableSource persistRenamedEvents(
        final List<CameraEvent> eventList) throws Exception {
        eventStore.saveAll(eventList);
        return publishEventsAsync();
    }

    private static boolean matchesCameraIdEvent(
        final long cameraId, final CameraEvent event) throws Exception {
        return event.getCameraId() == cameraId;
    }

    private static void onCameraNameUpdated() throws Exception {
        Logger2.debug(TAG, "updateCameraName()::Done");
    }

    private static void onCameraNameUpdateFailed(
        final Throwable throwable) throws Exception {
        Logger2.exception(TAG, "updateCameraName()::Failed", throwable);
    }

    private static boolean matchesCameraId(final long cameraId,
                                           final CameraEvent event) throws Exception {
        return event.getCameraId() == cameraId;
    }

    private CompletableSource deleteCameraEventRecords(final List<Long> eventList)
            throws Exception {
        eventStore.deleteAll(eventList);
        return publishEventsAsync();
    }

    private static void onEventsForCameraDeleted() throws Exception {
        Logger2.debug(TAG, "deleteEventsForCamera()::Done");
    }

    private static void onEventsForCameraDeleteFailed(
        final Throwable throwable) throws Exception {
        Logger2.exception(TAG, "deleteEventsForCamera()::Failed", throwable);
    }

    private boolean isUnknownCamera(
        final CameraEvent event) throws Exception {
        // Key presence is tested with indexOfKey, so a camera mapped to a null value counts as
        // known here, while isEventInvalid treats it as missing.
        return cameraCache.indexOfKey(event.getCameraId()) < 0;
    }

    private CompletableSource deleteEventsByIds(
        final List<Long> eventList) throws Exception {
        eventStore.deleteAll(eventList);
        return publishEventsAsync();
    }

    private static void onRedundantEventsCleaned() throws Exception {
        Logger2.debug(TAG, "cleanRedundantEvents()::Done");
    }

    private static void onRedundantEventsCleanFailed(
        final Throwable throwable) throws Exception {
        Logger2.exception(TAG, "cleanRedundantEvents()::Failed", throwable);
    }

    private static void onEventDeleted() throws Exception {
        Logger2.debug(TAG, "deleteEvent()::Done");
    }

    private static void onEventDeleteFailed(final Throwable throwable) throws Exception {
        Logger2.exception(TAG, "deleteEvent()::Failed", throwable);
    }

    private static void onEventsAdded() throws Exception {
        Logger2.debug(TAG, "addEvents()::Done");
    }

    private static void onEventsAddFailed(final Throwable throwable) throws Exception {
        Logger2.exception(TAG, "addEvents()::Failed", throwable);
    }

    private CompletableSource persistAddedEvents(
        final List<CameraEvent> eventList) throws Exception {
        eventStore.saveAll(eventList);
        return publishEventsAsync();
    }

    private CameraEvent enrichEvent(final CameraEvent event) throws Exception {
        // Both lookups rely on isValidEvent having already rejected events whose camera is absent
        // from cameraCache.
        event.setCameraName(cameraCache.get(event.getCameraId()).getName());
        event.setCameraDetails(cameraCache.get(event.getCameraId()).getDetails());
        return event;
    }

    private boolean isValidEvent(final CameraEvent event) throws Exception {
        return !isEventInvalid(event);
    }

    public final void populatePositionList(final List<CameraEvent> events) {
        // The lock serialises rebuilds, since publishes can run at once on the io scheduler and on
        // calling threads.
        synchronized (this) {
            positionList.clear();
            try {
                for (int index = 0, size = events.size(); index < size; ++index) {
                    final CameraEvent event = events.get(index);
                    if (event != null) {
                        // Each non-null event is compared with the start of the current group.
                        // Example with days [D1, D1, null, D2, D2, D1]: 0 is added, 1 matches, 2
                        // is skipped as null, 3 (D2 vs D1) is added, 4 matches, 5 (D1 vs D2) is
                        // added, giving [0, 3, 5].
                        if (positionList.size() == 0) {
                            positionList.add(index);
                        }
                        else {
                            final CameraEvent previousEvent =
                                events.get(positionList.get(positionList.size() - 1));
                            if (previousEvent == null
                                    || !event.getDay().equals(previousEvent.getDay())) {
                                positionList.add(index);
                            }
                        }
                    }
                }
            }
            catch (final ArrayIndexOutOfBoundsException e) {
                // After this error, positionList holds only the starts found before it.
                Logger2.exception(TAG, "populatePositionList()::Failed", e);
            }
        }
    }

    /**
     * Nothing is read or emitted until the completable is subscribed, which is why the chains
     * return it from flatMapCompletable after saving.
     */
    public final Completable publishEventsAsync() {
        return Completable.fromAction(new Action() {
            @Override
            public void run() throws Exception {
                publishEvents();
            }
        });
    }

    private void publishEvents() throws Exception {
        final List<CameraEvent> events = eventStore.getAll();
        // The list is emitted before positions are rebuilt, so a subscriber reacting synchronously
        // to onNext still sees the previous positionList.
        eventsSubject.onNext(events);
        populatePositionList(events);
    }

    public final void refreshCameraCache() {
        cameraCache = M2Application.getDeviceCache().getDeviceMap();
    }

    public final boolean isEventInvalid(final CameraEvent event) {
        // The checks run in order and the first match decides; only the clock and camera checks
        // log a warning.
        boolean invalid = false;
        if (event == null) {
            invalid = true;
        }
        else if (event.isInvalid()) {
            invalid = true;
        }
        else if ((event.getTimestamp() - System.currentTimeMillis()) > MAX_CLOCK_SKEW_MS) {
            Logger2.warn(TAG, "isEventInvalid(): Event timestamp("
                + event.getTimestamp() + ") is greater than now("
                + System.currentTimeMillis() + ")");
            invalid = true;
        }
        else if (cameraCache.get(event.getCameraId()) == null) {
            Logger2.warn(TAG, "isEventInvalid(): Cache doesn't contain camera with ID = "
                + event.getCameraId());
            invalid = true;
        }
        return invalid;
    }
}
