package app.camera;

import android.util.LongSparseArray;

import com.zenvalin.mobile_sdk.camera_core.util.Log;
import com.norlenex.nubo.application.M2Application;
import com.norlenex.nubo.data.model.zone.Zone;

import androidx.annotation.NonNull;
import bus.BusProvider;
import app.camera2.Camera;
import app.camera2.RecordingStatus;
import app.contract.DeviceCache;
import app.firmware.FirmwareVersionWrapper;
import logging.Logger2;
import app.snapshot2.SnapshotFetchRunnable;
import app.sort.CameraComparator;
import app.store.CameraList;
import tasks.TaskRunner;
import firmware.FirmwareService;
import events.CameraUpdateEvent;
import events.CollectionEventType;
import events.UpdateType;

import api.CameraRepository;

import io.reactivex.Completable;
import io.reactivex.CompletableSource;
import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.BehaviorSubject;
import io.reactivex.subjects.Subject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

/**
 * In-memory implementation of {@link DeviceCache} backed by
 * {@link CameraList}.
 */
public class CameraManagerImpl implements DeviceCache {

    /**
     * The cap on concurrent status fetches in startBackgroundSync, and the size of each refresh
     * pool.
     */
    public static final String TAG          = "CameraManagerImpl";
    public static final int    MAX_THREADS  = 10;

    public final CameraList cameraStore = new CameraList();

    /**
     * Names resolved by getDeviceLabel, keyed by camera id. They are filled from the camera list
     * or the server and emptied only by start().
     */
    public final LongSparseArray<String>          cachedNames  = new LongSparseArray<>();
    /**
     * One subject per zone id, created by the first observeDevices call for that zone. Emitted
     * values are plain tokens that only mean "re-filter this zone".
     */
    public final LongSparseArray<Subject<Object>> zoneSubjects = new LongSparseArray<>();
    /**
     * A BehaviorSubject, so a new subscriber of observeAllDevices gets the last emitted list at
     * once.
     */
    public final Subject<List<Camera>>            cameraSubject = BehaviorSubject.create();

    /** Lock that guards changes to the camera list. */
    public final Object lock = new Object();

    /**
     * Not final: release() and start() shut this pool down and install a fresh one, because
     * execute() on a shut-down pool throws RejectedExecutionException. Refreshes already queued on
     * the old pool still run.
     */
    public ExecutorService  executor = Executors.newFixedThreadPool(MAX_THREADS);
    public final CompositeDisposable disposables = new CompositeDisposable();

    public final CameraRepository cameraService;
    public final FirmwareService  firmwareService;

    public CameraManagerImpl(CameraRepository cameraService, FirmwareService firmwareService) {
        this.cameraService  = cameraService;
        this.firmwareService = firmwareService;
    }

    // ------------------------------------------------------------------
    // Read queries
    // ------------------------------------------------------------------

    @Override
    public List<Camera> getAllDevices() {
        return cameraStore.getAll();
    }

    @Override
    public List<Camera> getCamerasInZone(long zoneId) {
        List<Camera> list = new ArrayList<>();
        for (Camera camera : cameraStore.getAll()) {
            if (camera.getZoneId() == zoneId) {
                list.add(camera);
            }
        }
        // Sorts a new list, so the order of the store itself is untouched.
        Collections.sort(list, new CameraComparator());
        return list;
    }

    @Override
    public Observable<List<Camera>> observeAllDevices() {
        return cameraSubject.subscribeOn(Schedulers.io());
    }

    /**
     * The first value is the zone's current cameras, emitted at once. Each later trigger on the
     * zone subject re-filters, and triggers closer than 500 ms apart collapse into one emission of
     * the last.
     */
    @Override
    public Observable<List<Camera>> observeDevices(final long zoneId) {
        // Reusing one subject per zone lets notifyCollectionChange and postCameraUpdate reach
        // every observer of that zone.
        Subject<Object> subject;
        synchronized (lock) {
            subject = zoneSubjects.get(zoneId);
            if (subject == null) {
                subject = BehaviorSubject.create();
                zoneSubjects.put(zoneId, subject);
            }
        }
        final List<Camera> snapshot = cameraStore.getAll();
        // startWith sits after debounce, so the first list is not delayed. blockingFirst does not
        // wait on I/O, because filterZoneCameras only filters an in-memory copy.
        return subject
                .flatMap(ignored -> filterZoneCameras(zoneId, snapshot))
                .debounce(500L, TimeUnit.MILLISECONDS)
                .startWith(filterZoneCameras(zoneId, snapshot).blockingFirst());
    }

    /**
     * Returns null when no camera has this id.
     */
    @Override
    public Camera getCamera(final long id) {
        Camera result = null;
        // An IndexOutOfBoundsException during the scan is logged and treated as not found, so the
        // result stays null.
        try {
            for (Camera camera : cameraStore.getAll()) {
                if (camera.getId() == id) {
                    result = camera;
                    break;
                }
            }
        } catch (IndexOutOfBoundsException e) {
            Logger2.logException(TAG, "getCameraById: ", e);
        }
        return result;
    }

    @Override
    @NonNull
    public LongSparseArray<Camera> getDeviceMap() {
        // Rebuilt on every call. Null entries are skipped, and a later camera with a duplicate id
        // replaces an earlier one.
        LongSparseArray<Camera> map = new LongSparseArray<>();
        for (Camera camera : cameraStore.getAll()) {
            if (camera == null) {
                continue;
            }
            map.put(camera.getId(), camera);
        }
        return map;
    }

    @Override
    public String getCameraName(final long id) {
        for (Camera camera : cameraStore.getAll()) {
            if (camera.getId() == id) {
                return camera.getName();
            }
        }
        // Unknown ids give an empty string, not null.
        return "";
    }

    @Override
    public Single<String> getDeviceLabel(final long cameraId) {
        // Lookup order is name cache, then the camera list, then the server. Each successful
        // lookup fills the cache.
        String cached = cachedNames.get(cameraId);

        if (cached != null) {
            Logger2.debug(TAG, "getCachedCameraName()::" + cached);
            return Single.just(cached);
        }

        // findCachedName fails when no camera has the id, and that failure switches to the server
        // request.
        if (cameraStore.size() > 0) {
            return findCachedName(cameraId)
                    .onErrorResumeNext(fetchNameFromServer(cameraId));
        }
        return fetchNameFromServer(cameraId);
    }

    @Override
    public Single<Camera> observeDevice(final long cameraId) {
        return cameraService.getCameraMode(cameraId);
    }

    @Override
    public Single<Camera> fetchDeviceInfo(final long cameraId) {
        return cameraService.getCameraStatus(cameraId);
    }

    @Override
    public Single<Camera> fetchDevice(final long cameraId) {
        // The result is delivered on the main thread.
        return cameraService.getCamera(cameraId)
                .observeOn(AndroidSchedulers.mainThread());
    }

    // ------------------------------------------------------------------
    // Mutation operations
    // ------------------------------------------------------------------

    @Override
    public void putDevice(final Camera camera) {
        // Runs later on TaskRunner, so the store is not yet updated when this returns.
        TaskRunner.execute(() -> upsertCamera(camera));
    }

    @Override
    public void setDeviceStatus(final long cameraId, final RecordingStatus status) {
        TaskRunner.execute(() -> applyRecordingStatus(cameraId, status));
    }

    @Override
    public Completable setArmMode(final long cameraId, @NonNull final Camera.ArmMode newArmMode) {
        // The local arm mode changes only after the server call completes. On error the list is
        // left as is.
        return cameraService.updateCameraMode(cameraId, newArmMode, null)
                .doOnComplete(() -> applyArmModeChange(cameraId, newArmMode));
    }

    @Override
    public Single<String> getDeviceAlias(final long cameraId, final long zoneId) {
        // The local zone changes only after the server call succeeds.
        return cameraService.assignCameraZone(cameraId, zoneId)
                .doOnSuccess(name -> applyZoneChange(cameraId, zoneId, name));
    }

    /** Moves the cameras to the zone in the local list, once the server has assigned them. */
    public void updateCameraZone(final List<Long> cameraIds, final long zoneId) {
        for (long cameraId : cameraIds) {
            Camera camera = getCamera(cameraId);
            if (camera != null) {
                camera.setZoneId(zoneId);
            }
        }
        notifyCollectionChange();
    }

    /** Gives the cached camera the name the server has taken, re-sorts the list and tells its observers. */
    public void updateCameraName(final long cameraId, final String name) {
        Camera camera = getCamera(cameraId);
        if (camera != null) {
            camera.setName(name);
        }
        cachedNames.put(cameraId, name);
        sortCameraList();
        notifyCollectionChange();
    }

    /** The camera's subscription rights (retention days) from the server. */
    public Single<Camera> getSubscription(final long cameraId) {
        return cameraService.getSubscriptionRights(cameraId);
    }

    /** Schedules a snapshot refresh of each camera. */
    public void refreshCameras(final List<Long> cameraIds) {
        for (long cameraId : cameraIds) {
            scheduleRefresh(cameraId);
        }
    }

    /** True when a firmware upgrade is offered for the camera and none is running. */
    public boolean shouldShowBadge(final Camera camera) {
        return M2Application.getFirmwareManager().isFirmwareUpdateAvailable(camera);
    }

    @Override
    public void removeDevice(final long cameraId) {
        // Re-sort and broadcast only when a camera was actually removed.
        if (cameraStore.remove(cameraId)) {
            sortCameraList();
            notifyCollectionChange();
        }
    }

    @Override
    public void clear() {
        synchronized (lock) {
            cameraStore.clear();
            zoneSubjects.clear();
            // CompositeDisposable.clear() disposes the current subscriptions but, unlike
            // dispose(), keeps accepting new ones for the next sync. cachedNames is kept.
            disposables.clear();
        }
    }

    /**
     * Replaces the cached camera list with {@code newList}, keeps data from
     * equal cached cameras, re-sorts the list and starts a background sync.
     */
    @Override
    public void setCameras(final List<Camera> newList) {
        synchronized (lock) {
            // Order matters: merge, sort, then start the sync and broadcast, so observers receive
            // the merged and sorted list. The sync only subscribes here; its results arrive later.
            replaceCameras(newList);
            sortCameraList();
            startBackgroundSync();
            notifyCollectionChange();
        }
    }

    @Override
    public void release() {
        executor.shutdown();
        executor = Executors.newFixedThreadPool(MAX_THREADS);
        disposables.clear();
    }

    @Override
    public void refreshDevices() {
        // synchronized is reentrant, so callers already holding lock, such as upsertCamera and
        // setCameras, can sort without deadlock.
        synchronized (lock) {
            // A single camera needs no sort. An empty list goes through the steps below and stays
            // empty.
            if (cameraStore.size() == 1) {
                return;
            }
            // The array is filled before clear(), which would otherwise empty the source.
            // Arrays.sort on objects is stable, so cameras the comparator ties keep their relative
            // order.
            Camera[] tmp = new Camera[cameraStore.size()];
            Camera[] sorted = cameraStore.getAll().toArray(tmp);
            Arrays.sort(sorted, new CameraComparator());
            cameraStore.clear();
            cameraStore.addAll(Arrays.asList(sorted));
        }
    }

    // ------------------------------------------------------------------
    // Simple delegation helpers
    // ------------------------------------------------------------------

    @Override public int     size()     { return cameraStore.size(); }
    @Override public boolean containsCamera(final long id) { return cameraStore.contains(id); }

    @Override
    public void start() {
        cameraStore.clear();
        cachedNames.clear();
        synchronized (lock) { zoneSubjects.clear(); }
        // Subscribers of observeAllDevices receive the emptied list here and stay subscribed.
        cameraSubject.onNext(getAllDevices());
        executor.shutdown();
        executor = Executors.newFixedThreadPool(MAX_THREADS);
        disposables.clear();
    }

    @Override public void stop()   {}

    @Override
    public Completable deleteDevice(final long cameraId) {
        // The camera is removed first and reinserted only when all four requests succeed. zip
        // fails as a whole if any one fails, leaving the camera out of the store.
        cameraStore.remove(cameraId);
        return Single.zip(
                cameraService.getCamera(cameraId),
                cameraService.getCameraStatus(cameraId),
                cameraService.getCameraMode(cameraId),
                cameraService.getCameraLocation(cameraId),
                (camera, status, mode, location) ->
                        mergeCamera(camera, status, mode, location))
                .flatMapCompletable(this::insertCameraAndSync);
    }

    @Override
    public void evictStale() {
        // Only re-broadcasts the current list; nothing is removed.
        notifyCollectionChange();
    }

    // ==================================================================
    //  Internal helpers
    // ==================================================================

    /**
     * Replaces the cached cameras with {@code newList} in place, copying
     * data from each equal cached camera into its replacement.
     */
    public final void replaceCameras(List<Camera> newList) {
        synchronized (lock) {
            List<Camera> backing = cameraStore.getAll();
            // The copy keeps the old cameras reachable after backing is cleared in place.
            List<Camera> stale   = new ArrayList<>(backing);
            backing.clear();

            // Cameras absent from newList are dropped. New ones with no equal old camera keep
            // their own status, and null entries are skipped.
            for (Camera fresh : newList) {
                if (fresh == null) {
                    continue;
                }
                for (Camera old : stale) {
                    // Every equal old camera is copied in turn, so duplicates in the old list are
                    // all applied.
                    if (fresh.equals(old)) {
                        fresh.copyStatusFrom(old);
                    }
                }
                backing.add(fresh);
            }
            stale.clear();
        }
    }

    /**
     * Upserts a single camera.
     * <ul>
     *   <li>If an equal camera already exists → updates it in place.</li>
     *   <li>If new → fetches its arm mode and status, adds it and
     *       schedules a refresh.</li>
     * </ul>
     */
    private void upsertCamera(final Camera camera) {
        synchronized (lock) {
            List<Camera> camList = cameraStore.getAll();
            for (Camera existing : camList) {
                if (camera.equals(existing)) {
                    // The existing instance is kept and updated, so references already handed out
                    // stay current. Only this camera's zone and the all-camera observers are
                    // notified, not the collection event.
                    existing.updateFrom(camera);
                    sortCameraList();
                    postCameraUpdate(UpdateType.Complete, existing.getId(), existing.getZoneId());
                    return;
                }
            }

            // The fetches start before the camera is added. They fill the same instance
            // asynchronously, after it is already in the list.
            subscribeCameraUpdates(camera);
            cameraStore.add(camera);
            scheduleRefresh(camera.getId());
            sortCameraList();
            notifyCollectionChange();
        }
    }

    /**
     * Copies the status, arm-mode and location fields of the three fetched
     * cameras into {@code target}.
     */
    public static Camera mergeCamera(Camera target, Camera status, Camera mode, Camera hierarchy) throws Exception {
        // target is mutated and returned. Status fields come from status, arm-mode fields from
        // mode, and location from hierarchy.
        target.setConnectionState(status.getConnectionState());
        target.setRecording(status.isRecording());
        target.setStatusDetails(status.getStatusDetails());
        target.setStatusExtra(status.getStatusExtra());
        target.setArmMode(mode.getArmMode());
        target.setPreviousArmMode(mode.getPreviousArmMode());
        target.setArmModeInfo(mode.getArmModeInfo());
        target.setLocation(hierarchy.getLocation());
        return target;
    }

    /**
     * Inserts a complete camera (already merged by callers) into the store
     * and broadcasts the change.
     */
    private CompletableSource insertCameraAndSync(final Camera camera) {
        // Not under lock. The broadcast runs on the shared executor, and the
        // returned Completable is already complete, so it does not wait for that broadcast.
        cameraStore.add(camera);
        scheduleRefresh(camera.getId());
        sortCameraList();
        executor.execute(() -> notifyCollectionChange());
        return Completable.complete();
    }

    /**
     * Applies a recording-status toggle to the in-memory list.
     */
    private void applyRecordingStatus(final long cameraId, final RecordingStatus status) {
        // Only the first camera with the id is changed. An unknown id does nothing.
        for (Camera camera : cameraStore.getAll()) {
            if (camera == null || camera.getId() != cameraId) {
                continue;
            }
            camera.setRecording(status.isRecording());
            postCameraUpdate(UpdateType.Recording, cameraId, camera.getZoneId());
            break;
        }
    }

    /**
     * Updates a camera's arm-mode in the list.
     */
    private void applyArmModeChange(final long cameraId, final Camera.ArmMode newMode) {
        setArmModeLocked(cameraId, newMode);
    }

    /**
     * Moves a camera to a different group / zone.
     */
    private void applyZoneChange(final long cameraId, final long newZoneId, final String newName) {
        // A camera not in the list is skipped. Putting back the same instance takes the update-in-place
        // branch of upsertCamera, because an object equals itself.
        Camera camera = getCamera(cameraId);
        if (camera == null) {
            return;
        }
        camera.setZoneId(newZoneId);
        putDevice(camera);
    }

    // ==================================================================
    //  SYNC
    // ==================================================================

    /**
     * Starts parallel background sync:
     * 1. Fetches status for every camera in every zone, at most
     *    {@link #MAX_THREADS} at a time.
     * 2. Fetches the camera list and merges it via {@link #replaceCameras(List)}.
     * 3. Fetches firmware info.
     */
    public final void startBackgroundSync() {
        // One semaphore per sync run caps in-flight status fetches at MAX_THREADS.
        // acquireAndFetchStatus takes a permit and releaseAndHandleStatus returns it.
        final Semaphore semaphore = new Semaphore(MAX_THREADS);

        // The three requests are independent and may finish in any order, so replaceCameras can
        // run before or after the per-camera statuses.
        disposables.add(
                M2Application.getZoneRepository().getCachedZones()
                        .toObservable()
                        .flatMapIterable(CameraManagerImpl::zoneListToIterable)
                        .map(Zone::getCameraIds)
                        .flatMapIterable(CameraManagerImpl::listToIterable)
                        .flatMapSingle(cameraId -> acquireAndFetchStatus(semaphore, cameraId))
                        .subscribeOn(Schedulers.io())
                        .subscribe(
                                status -> releaseAndHandleStatus(semaphore, status),
                                CameraManagerImpl::onFetchCameraListError));

        disposables.add(
                cameraService.getAllCameraModes()
                        .subscribe(
                                this::replaceCameras,
                                CameraManagerImpl::onGetAllCamerasError));

        disposables.add(
                firmwareService.getAllFirmware()
                        .subscribe(
                                CameraManagerImpl::handleFirmwareList,
                                CameraManagerImpl::onGetAllFirmwareError));
    }

    private static Iterable<Zone> zoneListToIterable(List<Zone> zones) throws Exception {
        return zones;
    }

    private static Iterable<Long> listToIterable(List<Long> cameraIds) throws Exception {
        return cameraIds;
    }

    /**
     * acquire() blocks the io thread until a permit is free. A failed fetch becomes an empty
     * Camera, so the chain continues and its permit is still returned. An interrupt ends the whole
     * chain with no permit taken.
     */
    private SingleSource<Camera> acquireAndFetchStatus(Semaphore sem, Long cameraId) throws Exception {
        Logger2.verbose(TAG, "Acquiring semaphore for " + cameraId);
        try {
            sem.acquire();
        } catch (InterruptedException e) {
            Logger2.error(TAG, "run()::Interrupted: " + e.getMessage());
            return Single.error(e);
        }
        Logger2.info(TAG, "Fetching status = " + cameraId);
        return fetchDeviceInfo(cameraId).onErrorReturnItem(new Camera());
    }

    private void releaseAndHandleStatus(Semaphore sem, Camera status) throws Exception {
        // Released first, so the next queued fetch proceeds even if the handling below throws.
        sem.release();
        Logger2.info(TAG, "Status fetched = " + status.getId());
        if (status.getId() != -1) {
            // putDevice applies later on TaskRunner, so the broadcast below may go out before the
            // store changes.
            putDevice(status);
            scheduleCameraRefresh(status.getId());
            notifyCollectionChange();
        }
    }

    private static void onFetchCameraListError(Throwable e) throws Exception {
        Logger2.error(TAG, "fetchCameraListDetails()::Failed: " + e.getMessage());
    }

    private static void onGetAllCamerasError(Throwable e) throws Exception {
        Logger2.error(TAG, "getAllCamerasMode()::Failed: " + e.getMessage());
    }

    private static void handleFirmwareList(List<FirmwareVersionWrapper> list) throws Exception {
        for (FirmwareVersionWrapper fw : list) {
            // Only entries with a status are stored. Each one posts one firmware event for its
            // camera.
            if (fw.hasStatus()) {
                long id = fw.getCameraId();
                M2Application.getFirmwareManager().saveFirmwareVersion(id, fw);
                BusProvider.BUS.post(new CameraUpdateEvent(UpdateType.Firmware, id));
            }
        }
    }

    private static void onGetAllFirmwareError(Throwable e) throws Exception {
        Logger2.error(TAG, "getAllFirmware()::Failed: " + e.getMessage());
    }

    // ==================================================================
    //  NAME LOOKUP HELPERS
    // ==================================================================

    public final Single<String> findCachedName(final long cameraId) {
        // Iterates a copy of the list. It fails with IllegalStateException when no camera matches;
        // otherwise the first match wins.
        return Observable.fromIterable(new ArrayList<>(cameraStore.getAll()))
                .filter(camera -> matchesCameraId(cameraId, camera))
                .toList()
                .map(matches -> resolveNameFromCache(cameraId, matches));
    }

    private static boolean matchesCameraId(long cameraId, Camera camera) throws Exception {
        return camera.getId() == cameraId;
    }

    private String resolveNameFromCache(long cameraId, List<Camera> matches) throws Exception {
        if (matches.isEmpty()) {
            throw new IllegalStateException("Camera with provided ID is unavailable");
        }
        String name = matches.get(0).getName();
        Logger2.debug(TAG, "fetchCameraNameFromCache()::" + name);
        cachedNames.put(cameraId, name);
        return name;
    }

    public final Single<String> fetchNameFromServer(final long cameraId) {
        return cameraService.getCamera(cameraId)
                .subscribeOn(Schedulers.io())
                .map(camera -> resolveNameFromServer(cameraId, camera));
    }

    private String resolveNameFromServer(long cameraId, Camera camera) throws Exception {
        String name = camera.getName();
        Logger2.debug(TAG, "fetchCameraNameFromServer()::" + name);
        cachedNames.put(cameraId, name);
        return name;
    }

    // ==================================================================
    //  HELPERS
    // ==================================================================

    /**
     * Runs a {@link SnapshotFetchRunnable} for the given camera on the executor.
     */
    public final void scheduleCameraRefresh(final long cameraId) {
        // Uses whichever pool is current, so refreshes scheduled after release() or start() go to
        // the new one.
        executor.execute(() -> runCameraRefresh(cameraId));
    }

    private static void runCameraRefresh(long cameraId) {
        new SnapshotFetchRunnable(cameraId).run();
    }

    /** Schedules a refresh for the given camera. */
    public final void scheduleRefresh(final long cameraId) {
        scheduleCameraRefresh(cameraId);
    }

    /**
     * Notifies the zone's observers and the all-camera observers, then posts
     * a {@link CameraUpdateEvent} for the camera.
     */
    public final void postCameraUpdate(UpdateType updateType, long cameraId, long zoneId) {
        // Subscribers ignore the token's value. Only this camera's zone is triggered, and the full
        // list goes to cameraSubject.
        Object token = new Object();
        synchronized (lock) {
            Subject<Object> groupSubject = zoneSubjects.get(zoneId);
            if (groupSubject != null) {
                groupSubject.onNext(token);
            }
        }
        cameraSubject.onNext(getAllDevices());
        BusProvider.BUS.post(new CameraUpdateEvent(updateType, cameraId));
    }

    /**
     * Broadcasts a full collection-change event to every observer.
     */
    public final void notifyCollectionChange() {
        Log.d(TAG, "notifyCollectionChange()");
        Object token = new Object();
        cameraSubject.onNext(getAllDevices());
        BusProvider.BUS.post(CollectionEventType.Camera);
        // Triggers every zone subject, not only zones whose cameras changed.
        synchronized (lock) {
            for (int i = zoneSubjects.size() - 1; i >= 0; i--) {
                long id = zoneSubjects.keyAt(i);
                Subject<Object> subject = zoneSubjects.get(id);
                subject.onNext(token);
            }
        }
    }

    /**
     * Re-sorts the camera list using {@link CameraComparator}.
     */
    public final void sortCameraList() {
        // Goes through refreshDevices, which takes lock itself.
        refreshDevices();
    }

    /**
     * Sets the arm mode of a camera under {@link #lock}, keeping the old
     * mode as the previous one.
     */
    public final void setArmModeLocked(final long cameraId, @NonNull Camera.ArmMode newArmMode) {
        synchronized (lock) {
            Camera camera = getCamera(cameraId);
            // Only a real change is applied, keeping the old mode as the previous one. putDevice
            // then completes on TaskRunner after this lock is released.
            if (camera != null && camera.getArmMode() != newArmMode) {
                camera.setPreviousArmMode(camera.getArmMode());
                camera.setArmMode(newArmMode);
                putDevice(camera);
            }
        }
    }

    public final Observable<List<Camera>> filterZoneCameras(final long zoneId, List<Camera> cameras) {
        // Filters a copy, so later changes to cameras do not affect this pass. It emits one list,
        // which may be empty.
        return Observable.fromIterable(new ArrayList<>(cameras))
                .filter(c -> belongsToZone(zoneId, c))
                .toList()
                .toObservable();
    }

    private static boolean belongsToZone(long groupId, Camera c) throws Exception {
        return c.getZoneId() == groupId;
    }

    /**
     * Fetches the arm mode and status of a newly-added camera and copies
     * them into it.
     */
    public final void subscribeCameraUpdates(final Camera camera) {
        // Both requests run independently and copy into the same instance in whichever order they
        // arrive. Errors are only logged. The subscriptions are disposed by clear(), release()
        // and start().
        Disposable cameraUpdate = observeDevice(camera.getId())
                .subscribe(fresh -> copyBasicInfo(camera, fresh),
                        e -> logArmModeError(e));

        Disposable statusUpdate = fetchDeviceInfo(camera.getId())
                .subscribe(status -> copyStatusInfo(camera, status),
                        e -> logCameraStatusError(e));

        disposables.addAll(cameraUpdate, statusUpdate);
    }

    private static void copyBasicInfo(Camera target, Camera source) throws Exception {
        target.setArmMode(source.getArmMode());
        target.setPreviousArmMode(source.getPreviousArmMode());
        target.setArmModeInfo(source.getArmModeInfo());
    }

    private static void copyStatusInfo(Camera target, Camera source) throws Exception {
        target.setConnectionState(source.getConnectionState());
        target.setRecording(source.isRecording());
        target.setStatusDetails(source.getStatusDetails());
        target.setStatusExtra(source.getStatusExtra());
    }

    private static void logArmModeError(Throwable e) throws Exception {
        Logger2.logException(TAG, "getArmMode: ", e);
    }

    private static void logCameraStatusError(Throwable e) throws Exception {
        Logger2.logException(TAG, "getCameraStatus: ", e);
    }
}
