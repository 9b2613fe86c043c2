/*
 * Keeps circular geofence areas, one per zone, registered with the Play services GeofencingClient
 * and mirrored in a local area database, next to a second database of per-camera arm-mode rows
 * tied to zones. Public methods return RxJava Singles and Completables that read or change these
 * rows on the io scheduler. Geofence add and remove results come back as Tasks whose listeners run
 * on a single-thread executor, and those listeners decide whether the database is written. stop()
 * must run before any geofence call, because it creates that executor and subscribes to zone-list
 * changes that keep camera rows matched to each zone's cameras. start() and release() tear this
 * down.
 */
package app.camera;

import com.google.android.gms.tasks.Task;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import area.Area;

import areamode.CameraModeEntity;

import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.maps.model.LatLng;
import com.norlenex.nubo.application.M2Application;
import com.norlenex.nubo.data.geofence.area.RegisteredAreaDatabase;
import com.norlenex.nubo.data.geofence.mode.CameraAreaModeDatabase;
import com.norlenex.nubo.data.model.zone.Zone;
import com.norlenex.nubo.feature.geofencing.service.GeofenceTransitionsIntentService;

import androidx.annotation.NonNull;

import io.reactivex.Completable;
import io.reactivex.CompletableEmitter;
import io.reactivex.CompletableSource;
import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import logging.Logger;

import app.camera2.Camera;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingClient;
import com.google.android.gms.location.LocationServices;

import app.contract.DeviceRepository;

import util.AreaCameraUtils;
import util.PendingIntentFactory;

/**
 * Both databases are fetched in the constructor and shared by every method. The executor field
 * stays null until stop() assigns it.
 */
public final class GeofenceAreaManager implements DeviceRepository {

    public static final String TAG = "GeofenceAreaManager";

    /**
     * Window for the debounce in observeZoneUpdates: zone-list emissions less than 500 ms apart
     * collapse into the last one.
     */
    public static final long DEBOUNCE_MS = 500L;
    /**
     * The values 1, 2 and 3 match the Geofence transition bits for enter, exit and enter|exit, so
     * TRIGGER_ENTER_EXIT asks for both transitions. TRIGGER_ENTER is also used as the initial
     * trigger.
     */
    public static final int TRIGGER_ENTER = 1;
    public static final int TRIGGER_EXIT = 2;
    public static final int TRIGGER_ENTER_EXIT = 3;

    /**
     * Passed to buildGeofence as notification responsiveness, in milliseconds.
     */
    public static final int RESPONSE_DELAY_MS = 30_000;
    /**
     * Request code of the single PendingIntent that every geofence registration points at.
     */
    public static final int REQUEST_CODE_BASE = 631_631;

    public final Context context;
    public final GeofencingClient geofencingClient;
    public final CompositeDisposable disposables = new CompositeDisposable();
    public final RegisteredAreaDatabase areaDatabase;
    public final CameraAreaModeDatabase cameraModeDatabase;
    /**
     * Not final because stop() replaces it with a new single-thread executor on each call, and
     * start() and release() shut it down. Task listeners from registerAreaForZone, addGeofences
     * and deleteAreaAsync are posted to it.
     */
    public ExecutorService executor;

    /**
     * Only looks up the client and the two database singletons. No executor or subscription exists
     * until stop().
     */
    public GeofenceAreaManager(final Context context) {
        this.context = context;
        this.geofencingClient = LocationServices.getGeofencingClient(context);
        this.areaDatabase = RegisteredAreaDatabase.getInstance(context);
        this.cameraModeDatabase = CameraAreaModeDatabase.getInstance(context);
    }

    /**
     * Tears down instead of starting: each database is closed when it is open,
     * then the executor shuts down and the composite is disposed. A disposed CompositeDisposable
     * disposes anything added later at once, including the zone subscription from stop().
     */
    @Override
    public void start() {
        if (areaDatabase.isOpen()) {
            areaDatabase.close();
        }
        if (cameraModeDatabase.isOpen()) {
            cameraModeDatabase.close();
        }
        if (executor != null) {
            executor.shutdown();
        }
        disposables.dispose();
    }

    @Override
    public void stop() {
        // Must exist before saveLocation, refreshAll or deleteByName reach a geofencing Task,
        // since their completion listeners are posted to this executor.
        executor = Executors.newSingleThreadExecutor();
        // The zone subscription is kept in disposables, so release() cancels it through clear().
        disposables.add(observeZoneUpdates());
    }

    @Override
    public Single<String> saveLocation(final long zoneId, final LatLng location, final float radiusMeters) {
        // Single.create is lazy, so geofence registration starts only after the camera-mode step
        // before andThen has completed. An error in that step means registration never runs.
        final Single<String> registeredRequestId = Single.create(emitter -> registerAreaForZone(zoneId, location, radiusMeters, emitter));
        // When the zone has no camera-mode rows yet, ensureCameraModesForZone first inserts a
        // default row for every camera in the zone; otherwise it completes at once. The result is
        // the request ID, reused or new, and it is emitted only after the client reports back.
        return cameraModeDatabase.cameraAreaModeDao().getByZoneId(zoneId)
                .flatMapCompletable(entries -> ensureCameraModesForZone(zoneId, entries))
                .andThen(registeredRequestId)
                .subscribeOn(Schedulers.io());
    }

    @Override
    public Completable refreshAll() {
        // Re-registers every stored area in one GeofencingRequest, each area rebuilt by toGeofence
        // with enter and exit transitions. The Completable ends when the client's Task does,
        // through onGeofencesRegistered.
        return areaDatabase.registeredAreaDao().getAll()
                .flatMap(this::mapRegisteredAreasToGeofences)
                .flatMapCompletable(this::registerGeofences);
    }

    @Override
    public void release() {
        // Unlike start(), clear() leaves the composite usable, so a later stop() can add a new
        // subscription. The databases stay open.
        if (executor != null) {
            executor.shutdown();
        }
        disposables.clear();
    }

    @Override
    public Single<Area> findByName(final String areaId) {
        return Single.create((SingleOnSubscribe<Area>) emitter -> emitRegisteredAreaById(areaId, emitter)).subscribeOn(Schedulers.io());
    }

    @Override
    public Single<Area> getZoneArea(final long zoneId) {
        return Single.create((SingleOnSubscribe<Area>) emitter -> emitRegisteredAreaByZoneId(zoneId, emitter)).subscribeOn(Schedulers.io());
    }

    @Override
    public void assignGroup(final List<Long> cameraIds, final long newZoneId) {
        // Each camera gets its own io subscription. Moves therefore run independently with no
        // order between them, and a failure for one camera is only logged and does not stop the
        // others.
        for (final Long cameraId : cameraIds) {
            final Completable move = Completable.fromRunnable(() -> moveCamera(cameraId, newZoneId));
            disposables.add(move.subscribeOn(Schedulers.io()).subscribe(GeofenceAreaManager::logCameraMoveSuccess, GeofenceAreaManager::logCameraMoveError));
        }
    }

    @Override
    public Single<List<CameraModeEntity>> loadEntries(final long zoneId) {
        // Any read error becomes an empty list, so callers cannot tell a failed read from a zone
        // that has no rows.
        return cameraModeDatabase.cameraAreaModeDao().getByZoneId(zoneId)
                .onErrorReturnItem(Collections.emptyList())
                .subscribeOn(Schedulers.io());
    }

    @Override
    public Single<Camera.ArmMode> loadDevice(final long cameraId) {
        // mapHomeMode turns the stored ordinal back into an ArmMode. A read error and an
        // out-of-range ordinal both end in onHomeModeError, which yields Private.
        return cameraModeDatabase.cameraAreaModeDao().getByCameraId(cameraId)
                .map(GeofenceAreaManager::mapHomeMode)
                .onErrorReturn(t -> onHomeModeError(cameraId, t))
                .subscribeOn(Schedulers.io());
    }

    @Override
    public Completable updateConfig(final long cameraId, final Camera.ArmMode homeMode) {
        // Fetches the camera's row, changes the home mode on that entity and writes it back. If no
        // row can be read, the error passes on and nothing is written.
        return cameraModeDatabase.cameraAreaModeDao().getByCameraId(cameraId)
                .flatMapCompletable(entry -> createSetHomeModeCompletable(homeMode, entry))
                .subscribeOn(Schedulers.io());
    }

    @Override
    public Single<Camera.ArmMode> loadConfig(final long cameraId) {
        // Same as loadDevice but for the away-mode column, with Private on any error.
        return cameraModeDatabase.cameraAreaModeDao().getByCameraId(cameraId)
                .map(GeofenceAreaManager::mapAwayMode)
                .onErrorReturn(t -> onAwayModeError(cameraId, t))
                .subscribeOn(Schedulers.io());
    }

    @Override
    public Completable storeConfig(final long cameraId, final Camera.ArmMode awayMode) {
        // Mirrors updateConfig for the away mode.
        return cameraModeDatabase.cameraAreaModeDao().getByCameraId(cameraId)
                .flatMapCompletable(entry -> createSetAwayModeCompletable(awayMode, entry))
                .subscribeOn(Schedulers.io());
    }

    @Override
    public Completable setGeofencingEnabled(final long cameraId, final boolean isGeofenceEnabled) {
        // Read-modify-write of the geofence-enabled flag on the camera's row.
        return cameraModeDatabase.cameraAreaModeDao().getByCameraId(cameraId)
                .flatMapCompletable(entry -> createSetGeofenceEnabledCompletable(isGeofenceEnabled, entry))
                .subscribeOn(Schedulers.io());
    }

    @Override
    public Single<Boolean> isGeofencingActive(final long cameraId) {
        // Reads the notifications flag from the camera's row; any error becomes false.
        return cameraModeDatabase.cameraAreaModeDao().getByCameraId(cameraId)
                .map(CameraModeEntity::isNotificationsEnabled)
                .onErrorReturn(t -> isNotificationsEnabledOnError(cameraId, t))
                .subscribeOn(Schedulers.io());
    }

    @Override
    public Single<Boolean> isGeofencingEnabled(final long cameraId) {
        // Reads the geofence-enabled flag; any error becomes false.
        return cameraModeDatabase.cameraAreaModeDao().getByCameraId(cameraId)
                .map(CameraModeEntity::isGeofenceEnabled)
                .onErrorReturn(t -> isGeofenceEnabledOnError(cameraId, t))
                .subscribeOn(Schedulers.io());
    }

    @Override
    public Completable setGeofencingActive(final long cameraId, final boolean isNotificationEnabled) {
        // Read-modify-write of the notifications flag on the camera's row.
        return cameraModeDatabase.cameraAreaModeDao().getByCameraId(cameraId)
                .flatMapCompletable(entry -> createSetNotificationsCompletable(isNotificationEnabled, entry))
                .subscribeOn(Schedulers.io());
    }

    @Override
    public Completable deleteByName(final String areaId) {
        // deleteAreaAsync fails with an IOException when no area has this ID. Otherwise the result
        // follows the client's removal Task.
        return Completable.create(emitter -> deleteAreaAsync(areaId, emitter)).subscribeOn(Schedulers.io());
    }

    public static Camera.ArmMode mapAwayMode(final CameraModeEntity entry) throws Exception {
        // The column holds an ArmMode ordinal, so a stored 0 maps to values()[0]. A value outside
        // the enum's range throws ArrayIndexOutOfBoundsException, which the callers' onErrorReturn
        // turns into Private.
        return Camera.ArmMode.values()[entry.getAwayMode()];
    }

    public static Camera.ArmMode onAwayModeError(final long cameraId, final Throwable error) throws Exception {
        Logger.error(TAG, "getAwayMode()::Failed(" + cameraId + "): " + error.getMessage());
        // Fallback mode for any failed away-mode read, the same one used for home mode.
        return Camera.ArmMode.Private;
    }

    public static Camera.ArmMode mapHomeMode(final CameraModeEntity entry) throws Exception {
        return Camera.ArmMode.values()[entry.getHomeMode()];
    }

    public static Camera.ArmMode onHomeModeError(final long cameraId, final Throwable error) throws Exception {
        Logger.error(TAG, "getHomeMode()::Failed(" + cameraId + "): " + error.getMessage());
        return Camera.ArmMode.Private;
    }



    /**
     * Deferred: the entity is changed and written only when the returned Completable is
     * subscribed.
     */
    private CompletableSource createSetNotificationsCompletable(final boolean isNotificationEnabled, final CameraModeEntity entry) throws Exception {
        return Completable.create(emitter -> setNotificationsInDb(entry, isNotificationEnabled, emitter));
    }

    /**
     * The update writes the whole entity as it was fetched, so other columns keep the values read
     * just before. If update throws, Completable.create reports that exception as the error
     * instead of completing.
     */
    private void setNotificationsInDb(final CameraModeEntity entry, final boolean enabled, final CompletableEmitter emitter) throws Exception {
        entry.setNotificationsEnabled(enabled);
        cameraModeDatabase.cameraAreaModeDao().update(entry);
        if (!emitter.isDisposed()) {
            emitter.onComplete();
        }
    }

    public static Boolean isNotificationsEnabledOnError(final long cameraId, final Throwable error) throws Exception {
        Logger.error(TAG, "isNotificationsEnabled()::Failed(" + cameraId + "): " + error.getMessage());
        return Boolean.FALSE;
    }

    private CompletableSource createSetAwayModeCompletable(final Camera.ArmMode armMode, final CameraModeEntity entry) throws Exception {
        return Completable.create(emitter -> setAwayModeInDb(entry, armMode, emitter));
    }

    private void setHomeModeInDb(final CameraModeEntity entry, final Camera.ArmMode armMode, final CompletableEmitter emitter) throws Exception {
        // Stored as the ordinal, which is the form mapHomeMode reads back.
        entry.setHomeMode(armMode.ordinal());
        cameraModeDatabase.cameraAreaModeDao().update(entry);
        if (!emitter.isDisposed()) {
            emitter.onComplete();
        }
    }

    private void setAwayModeInDb(final CameraModeEntity entry, final Camera.ArmMode armMode, final CompletableEmitter emitter) throws Exception {
        entry.setAwayMode(armMode.ordinal());
        cameraModeDatabase.cameraAreaModeDao().update(entry);
        if (!emitter.isDisposed()) {
            emitter.onComplete();
        }
    }

    private CompletableSource createSetHomeModeCompletable(final Camera.ArmMode armMode, final CameraModeEntity entry) throws Exception {
        return Completable.create(emitter -> setHomeModeInDb(entry, armMode, emitter));
    }

    private CompletableSource createSetGeofenceEnabledCompletable(final boolean isGeofenceEnabled, final CameraModeEntity entry) throws Exception {
        return Completable.create(emitter -> setGeofenceEnabledInDb(entry, isGeofenceEnabled, emitter));
    }

    private void setGeofenceEnabledInDb(final CameraModeEntity entry, final boolean enabled, final CompletableEmitter emitter) throws Exception {
        entry.setGeofenceEnabled(enabled);
        cameraModeDatabase.cameraAreaModeDao().update(entry);
        if (!emitter.isDisposed()) {
            emitter.onComplete();
        }
    }

    public static Boolean isGeofenceEnabledOnError(final long cameraId, final Throwable error) throws Exception {
        Logger.error(TAG, "isGeofenceEnabled()::Failed(" + cameraId + "): " + error.getMessage());
        return Boolean.FALSE;
    }



    /**
     * Reconciles one zone's camera-mode rows with the zone's current camera list.
     * observeZoneUpdates calls it for each zone that has a registered area.
     */
    public final Completable applyZoneUpdate(final Zone model) {
        return cameraModeDatabase.cameraAreaModeDao().getByZoneId(model.getId())
                .flatMapCompletable(entries -> createUpdateCameraModesCompletable(model, entries))
                .subscribeOn(Schedulers.io());
    }


    /**
     * Deferred, so the rows passed in are the ones read just before, at subscription time.
     */
    private CompletableSource createUpdateCameraModesCompletable(final Zone model, final List<CameraModeEntity> cameraAreaModeEntities) throws Exception {
        return Completable.create(emitter -> updateCameraAreaModesForZone(model, cameraAreaModeEntities, emitter));
    }

    public static void logSubscribeSuccess() throws Exception {
        Logger.debug(TAG, "subscribeToZoneUpdates()::Success");
    }

    public static void logSubscribeError(final Throwable error) throws Exception {
        Logger.error(TAG, "subscribeToZoneUpdates()::Failed: " + error.getMessage());
    }

    /**
     * observeZoneList emits whole lists. After the debounce, each list is split into zones, zones
     * without a registered area are dropped, and each remaining zone is reconciled.
     * flatMapCompletable ends on the first error, so one failed reconciliation ends the whole
     * subscription and is logged by logSubscribeError. The success log runs only if the zone
     * stream itself completes.
     */
    public final Disposable observeZoneUpdates() {
        return M2Application.getZoneRepository().observeZoneList()
                .debounce(DEBOUNCE_MS, TimeUnit.MILLISECONDS)
                .flatMap(Observable::fromIterable)
                .filter(this::isZoneHasRegisteredArea)
                .flatMapCompletable(this::applyZoneUpdate)
                .subscribeOn(Schedulers.io())
                .subscribe(GeofenceAreaManager::logSubscribeSuccess, GeofenceAreaManager::logSubscribeError);
    }

    private void updateCameraAreaModesForZone(final Zone model, final List<CameraModeEntity> cameraAreaModeEntities, final CompletableEmitter emitter) throws Exception {
        // Despite its name, this set holds the zone's current camera IDs, while entityCameraIds
        // holds the IDs that already have a mode row.
        final Set<Long> oldCameraIds = new HashSet<>(model.getCameraIds());
        final Observable<CameraModeEntity> entityObs = Observable.fromIterable(cameraAreaModeEntities);
        final Single<List<Long>> cameraIdsSingle = entityObs.map(CameraModeEntity::getCameraId).toList();
        // blockingGet returns at once here because the Observable comes from an in-memory list.
        final Set<Long> entityCameraIds = new HashSet<>(cameraIdsSingle.blockingGet());

        final Set<Long> addedCameraIds = new HashSet<>(oldCameraIds);
        final Set<Long> removedCameraIds = new HashSet<>(entityCameraIds);

        // Worked case: zone cameras {1, 2, 3} and rows for {2, 4} give added {1, 3} and removed
        // {4}. Camera 2 keeps its row untouched.
        addedCameraIds.removeAll(entityCameraIds);
        removedCameraIds.removeAll(oldCameraIds);

        for (final Long addedCameraId : addedCameraIds) {
            Logger.debug(TAG, "updateCameraAreaModesForZone()::" + model.getName() + "::Added camera ID=" + addedCameraId);
            // Goes through moveCameraAreaMode, which takes over an existing row for that camera
            // even if it points at another zone, resetting both modes to Private.
            moveCameraAreaMode(addedCameraId, model.getId());
        }

        for (final Long removedCameraId : removedCameraIds) {
            Logger.debug(TAG, "updateCameraAreaModesForZone()::" + model.getName() + "::Removed camera ID=" + removedCameraId);
            // Rows for cameras no longer in the zone are deleted outright, not moved.
            cameraModeDatabase.cameraAreaModeDao().deleteByCameraId(removedCameraId);
        }

        if (!emitter.isDisposed()) {
            emitter.onComplete();
        }
    }

    /**
     * Runs on an io thread from assignGroup; a thrown exception reaches logCameraMoveError.
     */
    private void moveCamera(final Long cameraId, final long newZoneId) {
        moveCameraAreaMode(cameraId, newZoneId);
    }

    public static void logCameraMoveError(final Throwable error) throws Exception {
        Logger.error(TAG, "onCameraMovedToAnotherZone()::Failed: " + error.getMessage());
    }

    public static void logCameraMoveSuccess() throws Exception {
        Logger.debug(TAG, "onCameraMovedToAnotherZone()::Success");
    }

    /**
     * Runs its DAO calls synchronously on the caller's thread. assignGroup and
     * updateCameraAreaModesForZone both reach it on io threads.
     */
    public final void moveCameraAreaMode(final long cameraId, final long zoneId) {
        final CameraModeEntity entity;
        final Area registeredArea = areaDatabase.registeredAreaDao().findByZoneId(zoneId);
        // A zone without an area keeps no camera modes, so the camera's row is removed instead of
        // being pointed at that zone.
        if (registeredArea == null) {
            cameraModeDatabase.cameraAreaModeDao().deleteByCameraId(cameraId);
            Logger.warn(TAG, "moveCameraAreaMode()::New zone has no Area set");
            return;
        }

        entity = cameraModeDatabase.cameraAreaModeDao().findByCameraId(cameraId);
        final boolean entityExists = entity != null;

        // Moving resets home and away to Private instead of keeping the old modes. Both flags keep
        // their stored values.
        if (entityExists) {
            entity.setAwayMode(Camera.ArmMode.Private.ordinal());
            entity.setHomeMode(Camera.ArmMode.Private.ordinal());
            entity.setZoneId(zoneId); // update zone ID
            Logger.debug(TAG, "moveCameraAreaMode()::Update DB: " + entity);
            cameraModeDatabase.cameraAreaModeDao().update(entity);
        } else {
            // Add default mode for camera
            final CameraModeEntity areaModeEntity = new CameraModeEntity(cameraId, Camera.ArmMode.Private.ordinal(), Camera.ArmMode.Private.ordinal(), false, false, zoneId);
            // New rows start with both modes Private and both flags false, the same defaults
            // insertDefaultCameraMode uses.
            Logger.debug(TAG, "moveCameraAreaMode()::Insert into DB: " + areaModeEntity);
            cameraModeDatabase.cameraAreaModeDao().insert(areaModeEntity);
        }
    }

    /**
     * Unlike moveCameraAreaMode, this never overwrites: insertDefaultCameraMode fails with an
     * IOException when the camera already has a row.
     */
    public final Completable createCameraAreaMode(final long cameraId, final long zoneId) {
        return Completable.create(emitter -> insertDefaultCameraMode(cameraId, zoneId, emitter)).subscribeOn(Schedulers.io());
    }

    public final Completable createCameraModesForZone(final long zoneId) {
        // Gets the zone's cameras from the camera manager and inserts a default row for each
        // through flatMapCompletable. The first camera that already has a row fails the whole
        // Completable, though inserts for other cameras may already be done. An empty camera list
        // completes at once.
        return Single.create((SingleOnSubscribe<List<Camera>>) emitter -> fetchCamerasByZoneId(zoneId, emitter))
                .toObservable()
                .flatMapIterable(GeofenceAreaManager::flattenList)
                .flatMapCompletable(camera -> createCameraModeForZone(zoneId, camera));
    }

    private CompletableSource createCameraModeForZone(final long zoneId, final Camera camera) throws Exception {
        return createCameraAreaMode(camera.getId(), zoneId);
    }

    private void insertDefaultCameraMode(final long cameraId, final long zoneId, final CompletableEmitter emitter) throws Exception {
        final CameraModeEntity existing = cameraModeDatabase.cameraAreaModeDao().findByCameraId(cameraId);
        if (existing != null) {
            if (!emitter.isDisposed()) {
                emitter.onError(new IOException("There is already a registered mode with Camera ID=" + cameraId));
            }
            return;
        }
        final CameraModeEntity cameraAreaModeEntity = new CameraModeEntity(cameraId, Camera.ArmMode.Private.ordinal(), Camera.ArmMode.Private.ordinal(), false, false, zoneId);
        cameraModeDatabase.cameraAreaModeDao().insert(cameraAreaModeEntity);
        if (!emitter.isDisposed()) {
            emitter.onComplete();
        }
    }

    public static void fetchCamerasByZoneId(final long zoneId, final SingleEmitter<List<Camera>> emitter) throws Exception {
        emitter.onSuccess(M2Application.getCameraManager().getCamerasInZone(zoneId));
    }

    /**
     * Identity function that lets flatMapIterable take the list as it is.
     */
    public static Iterable<Camera> flattenList(final List<Camera> cameras) throws Exception {
        return cameras;
    }

    private CompletableSource ensureCameraModesForZone(final long zoneId, final List<CameraModeEntity> cameraAreaModeEntities) throws Exception {
        // Only a zone with no rows at all gets defaults. A zone with some rows is left as it is,
        // even if some of its cameras lack a row.
        return cameraAreaModeEntities.isEmpty() ? createCameraModesForZone(zoneId) : Completable.complete();
    }

    public final Completable registerGeofences(final List<Geofence> requests) {
        // Deferred until subscription, and each subscription sends a new add request.
        return Completable.create(emitter -> addGeofences(requests, emitter));
    }

    private void registerAreaForZone(final long zoneId, final LatLng location, final float radiusMeters, final SingleEmitter<String> emitter) throws Exception {
        // Reuse the request ID of an area already registered for this zone
        final Area registeredArea = areaDatabase.registeredAreaDao().findByZoneId(zoneId);
        // Reusing the stored ID makes the client replace the zone's existing geofence with that ID
        // instead of adding a second one.
        final String requestId = registeredArea != null ? registeredArea.getId() : generateRequestId(zoneId);
        final Geofence geofenceRequest = buildGeofence(requestId, location, radiusMeters, TRIGGER_ENTER_EXIT);
        final GeofencingRequest request = buildGeofencingRequest(Collections.singletonList(geofenceRequest));
        final PendingIntent pendingIntent = createGeofencePendingIntent();
        // The outcome arrives on the executor, where onRegisterAreaResult writes the area and then
        // completes the emitter.
        geofencingClient.addGeofences(request, pendingIntent).addOnCompleteListener(executor, task -> onRegisterAreaResult(requestId, zoneId, location, radiusMeters, emitter, task));
    }

    @NonNull
    public final String generateRequestId(final long zoneId) {
        // Zone ID plus the current time in milliseconds: zone 42 at 1000 ms gives "42::1000".
        // Locale.US keeps the digits ASCII whatever the device locale.
        return String.format(Locale.US, "%d::%d", zoneId, System.currentTimeMillis());
    }

    private void onRegisterAreaResult(final String requestId, final long zoneId, final LatLng location, final float radiusMeters, final SingleEmitter<String> emitter,
                                      final Task<Void> task) {
        // Storage happens only when task.isSuccessful() is true. The emitter gets the outcome either way.
        if (task.isSuccessful()) {
            // saveArea runs before the emitter completes, so a subscriber receives the request ID
            // only after the area row is written.
            saveArea(requestId, zoneId, location, radiusMeters);
        }
        AreaCameraUtils.completeSingle(emitter, requestId, task, "Failed to register Area");
    }

    public final void saveArea(final String requestId, final long zoneId, final LatLng location, final float radiusMeters) {
        // Looks the zone up again instead of relying on requestId. An existing row keeps its own
        // ID and only gets the new centre and radius; requestId is stored only for a new row.
        final Area registeredArea = areaDatabase.registeredAreaDao().findByZoneId(zoneId);
        if (registeredArea != null) {
            registeredArea.setLatitude(location.latitude);
            registeredArea.setLongitude(location.longitude);
            registeredArea.setRadius(radiusMeters);
            areaDatabase.registeredAreaDao().update(registeredArea);
        } else {
                        final Area area = new Area(requestId, location.latitude, location.longitude, radiusMeters, TRIGGER_ENTER_EXIT, zoneId);
            areaDatabase.registeredAreaDao().insert(area);
        }
    }

    /**
     * Used as the zone filter in observeZoneUpdates. The log line appears only for zones that
     * pass.
     */
    public final boolean isZoneHasRegisteredArea(final Zone zone) {
        final Area registeredArea = areaDatabase.registeredAreaDao().findByZoneId(zone.getId());
        if (registeredArea != null) {
            Logger.debug(TAG, "isZoneHasRegisteredArea()::" + zone.getName() + "::" + registeredArea);
        }
        return registeredArea != null;
    }

    private void addGeofences(final List<Geofence> requests, final CompletableEmitter emitter) throws Exception {
        final GeofencingRequest request = buildGeofencingRequest(requests);
        final PendingIntent pendingIntent = createGeofencePendingIntent();
        // Completion is reported on the executor, and the emitter is settled by
        // onGeofencesRegistered from the Task result.
        geofencingClient.addGeofences(request, pendingIntent).addOnCompleteListener(executor, task -> onGeofencesRegistered(emitter, task));
    }

    @NonNull
    public final GeofencingRequest buildGeofencingRequest(final List<Geofence> requests) {
        final GeofencingRequest.Builder builder = new GeofencingRequest.Builder();
        // An initial trigger of ENTER means a device already inside an area gets an enter event as
        // soon as the area is added.
        builder.setInitialTrigger(TRIGGER_ENTER);
        builder.addGeofences(requests);
        return builder.build();
    }

    /**
     * Targets GeofenceTransitionsIntentService. FLAG_MUTABLE lets Play services add the transition
     * details to the intent, and FLAG_UPDATE_CURRENT updates the one shared intent in place.
     */
    @NonNull
    public final PendingIntent createGeofencePendingIntent() {
        final Intent intent = new Intent(context, GeofenceTransitionsIntentService.class);
        // Every call uses the same request code, 631631, so all registrations share one
        // PendingIntent.
        return PendingIntentFactory.getService(context, REQUEST_CODE_BASE, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
    }

    /**
     * triggers is a bit mask of transition types. Both callers here, registerAreaForZone and
     * toGeofence, pass TRIGGER_ENTER_EXIT.
     */
    @NonNull
    public final Geofence buildGeofence(final String requestId, final LatLng latLng, final float radiusMeters, final int triggers) {
        // Areas never expire. The 30 000 ms value is the notification responsiveness.
        return new Geofence.Builder()
                .setRequestId(requestId)
                .setCircularRegion(latLng.latitude, latLng.longitude, radiusMeters)
                .setExpirationDuration(Geofence.NEVER_EXPIRE)
                .setTransitionTypes(triggers)
                .setNotificationResponsiveness(RESPONSE_DELAY_MS).build();
    }

    public static void onGeofencesRegistered(final CompletableEmitter emitter, final Task<Void> task) {
        AreaCameraUtils.completeCompletable(emitter, task, "Failed to register existing Geofences");
    }

    /**
     * An empty area list yields an empty geofence list.
     */
    public final Single<List<Geofence>> mapRegisteredAreasToGeofences(final List<Area> areas) {
        return Observable.fromIterable(areas)
                .map(this::toGeofence)
                .toList();
    }

    private Geofence toGeofence(final Area area) throws Exception {
        // Rebuilt from the stored row, so the stored ID becomes the request ID that deleteByName
        // later removes.
        return buildGeofence(area.getId(), new LatLng(area.getLatitude(), area.getLongitude()), area.getRadius(), TRIGGER_ENTER_EXIT);
    }


    private void deleteAreaAsync(final String requestId, final CompletableEmitter emitter) throws Exception {
        // The lookup comes first, so an unknown ID fails without contacting the client.
        final Area registeredArea = areaDatabase.registeredAreaDao().findById(requestId);
        if (registeredArea == null) {
            if (!emitter.isDisposed()) {
                emitter.onError(new IOException("No Area registered with ID=" + requestId));
            }
            return;
        }
        // Removal is by request ID. The row object found above is kept so onAreaRemoved can delete
        // it.
        geofencingClient.removeGeofences(Collections.singletonList(requestId)).addOnCompleteListener(executor, task -> onAreaRemoved(registeredArea, emitter, task));
    }

    private void onAreaRemoved(final Area registeredArea, final CompletableEmitter emitter, final Task<Void> task) {
        // The row is deleted only when task.isSuccessful() is true, so a failed removal keeps it.
        if (task.isSuccessful()) {
            areaDatabase.registeredAreaDao().delete(registeredArea);
        }
        AreaCameraUtils.completeCompletable(emitter, task, "Failed to remove Area");
    }

    private void emitRegisteredAreaById(final String requestId, final SingleEmitter<Area> emitter) throws Exception {
        final Area registeredArea = areaDatabase.registeredAreaDao().findById(requestId);
        // Disposal is checked after the lookup, so a cancelled subscriber gets nothing. An unknown
        // ID becomes an IOException because a Single cannot emit null.
        if (emitter.isDisposed()) {
            return;
        }
        if (registeredArea != null) {
            Logger.debug(TAG, "getRegisteredAreaById()::Registered area: " + registeredArea);
            emitter.onSuccess(registeredArea);
        } else {
            emitter.onError(new IOException("No area registered for ID=" + requestId));
        }
    }

    private void emitRegisteredAreaByZoneId(final long zoneId, final SingleEmitter<Area> emitter) throws Exception {
        // Same flow as emitRegisteredAreaById, keyed by zone instead of request ID.
        final Area registeredArea = areaDatabase.registeredAreaDao().findByZoneId(zoneId);
        if (emitter.isDisposed()) {
            return;
        }
        if (registeredArea != null) {
            Logger.debug(TAG, "getRegisteredAreaByZoneId()::Registered area: " + registeredArea);
            emitter.onSuccess(registeredArea);
        } else {
            emitter.onError(new IOException("No area registered for Zone ID=" + zoneId));
        }
    }
}
