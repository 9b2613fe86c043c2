/*
 * Handles geofence transition intents on the IntentService worker thread. An event with an error
 * is logged, and if geofencing became unavailable the device repository refreshes all areas.
 * Otherwise the ids of the triggering geofences are used as area names. Each area is looked up by
 * name and its camera-mode entries are loaded by zone id. Each entry with geofencing enabled sets
 * its camera's arm mode to the entry's home mode on enter (code 0) or its away mode on exit (code
 * 1), and posts a GeofenceEvent when the entry has notifications enabled. That work runs on the io
 * scheduler, and failures are logged at each level.
 */
package com.norlenex.nubo.feature.geofencing.service;

import android.app.IntentService;
import android.content.Intent;

import androidx.annotation.Nullable;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofenceStatusCodes;
import com.google.android.gms.location.GeofencingEvent;
import com.norlenex.nubo.application.M2Application;

import logging.Logger2;

import io.reactivex.Completable;
import io.reactivex.CompletableEmitter;
import io.reactivex.CompletableSource;
import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleSource;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

import app.contract.DeviceRepository;

import app.camera2.Camera;

import area.Area;

import areamode.CameraModeEntity;

import geofence.GeofenceEvent;

/**
 * Handles incoming Geofencing Intents
 */
public class GeofenceTransitionsIntentService extends IntentService
{
    public static final String TAG = "GeofenceTransitionsInte";
    /**
     * Collects the refreshAll subscription and the subscriptions made by processTriggeredAreas.
     */
    public final CompositeDisposable disposables = new CompositeDisposable();
    public DeviceRepository repository;

    /**
     * Creates an IntentService.
     *
     * @param name Used to name the worker thread, important only for debugging.
     */
    public GeofenceTransitionsIntentService(String name)
    {
        super(name);
        // The repository is fetched once at construction; processArea and fetchCameraModes use it
        // for every lookup.
        repository = M2Application.getComponent().getDeviceRepository();
        // the GeofenceEvents posted below are shown as notifications
        M2Application.getNotificationRepository().stop();
    }

    /**
     * Android creates the service through this no-argument constructor, which names the worker
     * thread after the tag.
     */
    public GeofenceTransitionsIntentService()
    {
        this(TAG);
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }

    @Override
    public void onHandleIntent(@Nullable Intent intent)
    {
        // fromIntent can return null, for example for an intent that carries no geofencing data,
        // so the null check below is needed.
        GeofencingEvent event = GeofencingEvent.fromIntent(intent);

        if (event == null) {
            Logger2.warn(TAG, "onHandleIntent()::Geofencing Event is NULL");
            return;
        }
        if (event.hasError()) {
            Logger2.error(TAG, "onHandleIntent()::" + GeofenceStatusCodes.getStatusCodeString(event.getErrorCode()));
            // geofencing became unavailable, register the existing areas again
            if (event.getErrorCode() == GeofenceStatusCodes.GEOFENCE_NOT_AVAILABLE) {
                disposables.add(M2Application.getComponent()
                                        .getDeviceRepository()
                                        .refreshAll()
                                        .subscribe(
                                                GeofenceTransitionsIntentService::onExistingAreasRegistered,
                                                GeofenceTransitionsIntentService::onExistingAreasRegisterError
                                        )
                );
            }
            // Error events stop here after the optional refresh, so no transition is processed for
            // them.
            return;
        }
        if (event.getTriggeringGeofences() == null) {
            Logger2.warn(TAG, "onHandleIntent()::Geofencing doesn't have Triggering Geofences");
            return;
        }
        int transition = event.getGeofenceTransition();

        // blockingGet is acceptable because onHandleIntent runs on the worker thread. Two
        // triggering geofences with ids A and B give the list [A, B].
        List<String> requestIds = Observable.fromIterable(event.getTriggeringGeofences())
                .map(Geofence::getRequestId)
                .toList()
                .blockingGet();

        // Enter maps to 0 and exit to 1, the codes setCameraMode switches on; dwell and any other
        // transition are only logged.
        switch (transition) {
            case Geofence.GEOFENCE_TRANSITION_ENTER:
                processTriggeredAreas(requestIds, 0);
                break;
            case Geofence.GEOFENCE_TRANSITION_EXIT:
                processTriggeredAreas(requestIds, 1);
                break;
            default:
                Logger2.warn(TAG, "onHandleIntent()::Unsupported transition: " + transition);
        }
    }

    public static void onExistingAreasRegistered() throws Exception
    {
        Logger2.info(TAG, "registerExistingAreas()::Success");
    }

    public static void onExistingAreasRegisterError(Throwable throwable) throws Exception
    {
        Logger2.error(TAG, "registerExistingAreas()::Failed: " + throwable.getMessage());
    }

    /**
     * @param transition 0 when the areas were entered, 1 when they were left.
     */
    public final void processTriggeredAreas(List<String> requestIds, final int transition)
    {
        // The Single just emits the id list unchanged, through emitAreas.
        Single<List<String>> source = Single.create((SingleEmitter<List<String>> emitter) -> emitAreas(
                requestIds, emitter));

        // flatMapIterable splits the list into single names, and flatMapCompletable runs
        // processArea for each one, completing when all have completed. subscribeOn moves the work
        // to io threads, so it carries on after onHandleIntent has returned.
        disposables.add(source.toObservable()
                                .flatMapIterable(GeofenceTransitionsIntentService::toIterable)
                                .flatMapCompletable(
                                        areaName -> processAreaId(transition, areaName))
                                .subscribeOn(Schedulers.io())
                                .subscribe(GeofenceTransitionsIntentService::onTriggerProcessed,
                                           GeofenceTransitionsIntentService::onTriggerProcessError
                                ));
    }

    public static void emitAreas(List<String> strings, SingleEmitter<List<String>> emitter)
            throws Exception
    {
        emitter.onSuccess(strings);
    }

    public static Iterable<String> toIterable(List<String> list) throws Exception
    {
        return list;
    }

    /**
     * The geofence request id is treated as the area's name.
     */
    private CompletableSource processAreaId(final int transition, String areaName)
            throws Exception
    {
        return processArea(areaName, transition);
    }

    public static void onTriggerProcessed() throws Exception
    {
        Logger2.info(TAG, "processTriggered()::Success");
    }

    public static void onTriggerProcessError(Throwable throwable) throws Exception
    {
        Logger2.error(TAG, "processTriggered()::Failed: " + throwable.getMessage());

    }

    public final Completable processArea(String areaName, final int transition)
    {
        // Finds the area by name, then loads the camera-mode entries stored under the area's zone
        // id.
        Single<List<CameraModeEntity>> entries = repository.findByName(areaName)
                .flatMap(this::fetchCameraModes);

        // The entry list is flattened and filtered to entries with geofencing enabled. Because
        // onAreaProcessError returns false, onErrorComplete does not swallow a lookup failure; the
        // failure reaches onTriggerProcessError and ends the flatMapCompletable for the other
        // areas as well.
        return entries.toObservable()
                .flatMap(Observable::fromIterable)
                .filter(CameraModeEntity::isGeofenceEnabled)
                .flatMapCompletable(
                        cameraAreaMode -> processCameraMode(transition, cameraAreaMode))
                .onErrorComplete(GeofenceTransitionsIntentService::onAreaProcessError);
    }

    private SingleSource<List<CameraModeEntity>> fetchCameraModes(Area area) throws Exception
    {
        return repository.loadEntries(area.getZoneId());
    }

    private CompletableSource processCameraMode(int transition,
                                                CameraModeEntity cameraAreaMode) throws Exception
    {
        return setCameraMode(cameraAreaMode, transition);
    }

    public static boolean onAreaProcessError(Throwable throwable) throws Exception
    {
        Logger2.error(TAG, "processTriggeredArea()::Failed: " + throwable.getMessage());
        // False tells onErrorComplete to pass the error on after logging it.
        return false;
    }

    public final Completable setCameraMode(CameraModeEntity cameraMode, int transition)
    {
        final Camera.ArmMode armMode;
        switch (transition) {
            case 0:
                // The stored home and away modes are used as ordinals into ArmMode.values(); a
                // value of 0 selects the first constant, and a value outside the range throws,
                // which fails that area's stream.
                armMode = Camera.ArmMode.values()[cameraMode.getHomeMode()];
                break;
            case 1:
                armMode = Camera.ArmMode.values()[cameraMode.getAwayMode()];
                break;
            default:
                throw new IllegalArgumentException("Invalid transition: " + transition);
        }
        // Private mode leaves the camera untouched, and no event is posted for it.
        if (armMode == Camera.ArmMode.Private) {
            return Completable.complete();
        }
        // The event is emitted only after setArmMode completes. Because onSetModeError returns
        // true, a failure in either step is logged and swallowed, so the other cameras are still
        // processed.
        return M2Application.getCameraRepository()
                .setArmMode(
                        cameraMode.getCameraId(), armMode
                )
                .andThen(Completable.create(
                        emitter -> emitCameraModeEvent(
                                cameraMode, transition, armMode, emitter)))
                .onErrorComplete(GeofenceTransitionsIntentService::onSetModeError);

    }

    public static void emitCameraModeEvent(CameraModeEntity cameraMode,
                                           int transition,
                                           Camera.ArmMode armMode,
                                           CompletableEmitter emitter) throws Exception
    {
        // The event carries the camera id, the transition code and the mode that was applied, and
        // it is posted only when the entry allows notifications.
        if (cameraMode.isNotificationsEnabled()) {
            M2Application.getComponent()
                    .getEventBus()
                    .post(new GeofenceEvent(
                            cameraMode.getCameraId(), transition, armMode));

        }
        // Completing is skipped if the subscriber has already disposed.
        if (!emitter.isDisposed()) {
            emitter.onComplete();
        }
    }

    public static boolean onSetModeError(Throwable throwable) throws Exception
    {
        Logger2.error(TAG, "setNewCameraMode()::Failed: " + throwable.getMessage());
        return true;
    }

}
