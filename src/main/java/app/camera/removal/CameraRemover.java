/*
 * Removes a camera along two separate paths. The local path, removeCamera with a
 * CameraManagerHolder, looks up the cached camera and finds the zone whose id matches the camera's
 * zone id. It then drops the camera from the device cache, event store and camera store, reads the
 * cameras left in that zone, and opens the zone wizard when none remain. The server path,
 * removeCamera with an id and password, calls the delete API and turns each outcome into one
 * listener callback. The gate lets one local removal run at a time, and deletedZone carries the
 * zone from the detach step to the last step.
 */
package app.camera.removal;

import android.content.Context;
import android.content.Intent;
import android.os.ConditionVariable;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.Nullable;

import com.zenvalin.mobile_sdk.camera_core.error.MobileSdkError;
import com.zenvalin.mobile_sdk.camera_core.error.MobileSdkErrorFactory;
import com.zenvalin.mobile_sdk.network_provider.NetworkUtils;
import com.norlenex.nubo.application.M2Application;
import com.norlenex.nubo.data.model.zone.Zone;
import com.norlenex.nubo.feature.home.view.HomeActivity;
import com.norlenex.nubo.feature.nocameralinked.NoCameraLinkedActivity;
import com.norlenex.nubo.feature.setup.zone.ZoneWizardActivity;

import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.reactivex.disposables.CompositeDisposable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import retrofit2.HttpException;

import app.contract.CameraEventStore;
import app.contract.DeviceCache;
import app.contract.ZoneRepository;

import app.camera2.Camera;

import logging.Logger2;

import manager.CameraManagerHolder;

import utils.Navigator;

public class CameraRemover {
    public static final String TAG = "RemoveCameraManager";
    /**
     * Delay before the single retry of a server deletion that failed with a non-HTTP error; 5000
     * ms is five seconds.
     */
    public static final long RETRY_DELAY_MS = 5000L;

    public final Object lock              = new Object();
    /**
     * Starts open, so the first removal passes straight through; it stays closed for the whole
     * local chain and is reopened only by resetState.
     */
    public final ConditionVariable mDelGate   = new ConditionVariable (true);

    public final Context context;
    public final Handler handler;
    /**
     * Written by detachCameraFromZone and read by onZoneCamerasLoaded, which must read it before
     * resetState sets it back to null.
     */
    public final AtomicReference<Zone> deletedZone = new AtomicReference<>();
    public final CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Holds only the local removal chain, so resetState can clear it without touching the server
     * calls held in disposables.
     */
    private final CompositeDisposable localDisposables = new CompositeDisposable();

    /**
     * Set by the local removal path and cleared only in navigateToZoneWizard, where it picks which
     * value the wizard intent gets.
     */
    public boolean isRemoving = false;

    public interface CameraRemovalListener {
        void onSuccess();
        void onError(MobileSdkError error);
        void onCancelled();
    }

    /**
     * Null when built with the one-argument constructor, and then each notify method does nothing.
     */
    public final CameraRemovalListener listener;

    public CameraRemover(Context context) {
        this(context, null);
    }

    public CameraRemover(Context context, CameraRemovalListener listener) {
        this.context = context;
        this.listener = listener;
        // Bound to the main looper, so a delayed retry runs on the main thread whatever thread the
        // failure arrived on.
        this.handler = new Handler(Looper.getMainLooper());
    }

    /**
     * Blocks the calling thread until any earlier local removal has called resetState. The wait
     * happens while holding the lock, so a second caller waits on the monitor rather than on the
     * gate. When the gate opens, only one caller passes and closes it again.
     */
    public void removeCamera(CameraManagerHolder cameraManagerHolder, long cameraId) {
        Logger2.debug(TAG, "About to remove Camera#" + cameraId);
        isRemoving = true;
        // Wait until any removal in progress has finished, then hold the gate
        synchronized (lock) {
            mDelGate.block();
            mDelGate.close();
        }

        final DeviceCache cacheDeviceCache = cameraManagerHolder.getDeviceCache();
        final ZoneRepository cameraZoneCache = cameraManagerHolder.getZoneRepository();
        final CameraEventStore cameraEventStore = cameraManagerHolder.getCameraEventStore();

        // containsCamera and getCamera run here, when the chain is built, not when it is
        // subscribed. An error thrown in any step, including the IllegalStateExceptions below,
        // skips the rest and lands in onRemovalError, which reopens the gate.
        localDisposables.add(
                Single.just(cacheDeviceCache.containsCamera(cameraId)
                            ? cameraManagerHolder.getDeviceCache().getCamera(cameraId)
                            : new Camera())
                      .flatMap(camera -> resolveZoneForCamera(cameraZoneCache, cacheDeviceCache, cameraId, camera))
                      .map(zone -> detachCameraFromZone(cameraId, cacheDeviceCache, cameraEventStore, zone))
                      .flatMap(zoneId -> fetchZoneCameras(cacheDeviceCache, zoneId))
                      .subscribe(this::onZoneCamerasLoaded,
                                 this::onRemovalError));
    }

    public static boolean cameraInZone(Camera camera, Zone zone) throws Exception {
        return zone.getId() == camera.getZoneId();
    }

    private SingleSource<Zone> resolveZoneForCamera(ZoneRepository cameraZoneCache,
                                                    DeviceCache cacheDeviceCache,
                                                    long cameraId,
                                                    Camera camera) throws Exception {
        // Only an id above -1 counts as a cached camera; any other id ends in the exception at the
        // bottom.
        if (camera.getId() > -1L) {
            Logger2.debug(TAG, "Camera[" + camera.getName() +"] is cached");
            // Reads only the current zone list and keeps zones whose id equals the camera's zone
            // id. new Zone() is the result when none match, and RxJava's single signals an error
            // if two match.
            return cameraZoneCache.observeZoneList()
                                  .take(1L)
                                  .flatMapIterable(ArrayList::new)
                                  .filter(zone -> cameraInZone(camera, zone))
                                  .single(new Zone());
        } else if (cacheDeviceCache.size() == 0) {
            // With an empty device cache the no-camera screen opens, and the exception below still
            // ends the chain.
            navigateToNoCameraLinked();
        }

        throw new IllegalStateException("Apparently camera#" + cameraId + " is already deleted from cache");
    }

    private Long detachCameraFromZone(long cameraId,
                                      DeviceCache deviceCache,
                                      CameraEventStore eventStore,
                                      Zone zone) throws Exception {
        // An id of -1 means no zone was found. Throwing here stops the chain before any store is
        // changed, so a failed lookup leaves all three stores as they were.
        if (zone.getId() == -1L) {
            throw new IllegalStateException("There is no zone that contains Camera#" + cameraId);
        }
        Logger2.debug(TAG, "Camera to remove belongs to zone = " + zone.getName());
        // The camera is removed before the zone cameras are read, so the count seen in
        // onZoneCamerasLoaded no longer includes it.
        deviceCache.removeDevice(cameraId);
        eventStore.removeEvent(cameraId);
        M2Application.getCameraStore().removeDevice(cameraId);
        deletedZone.set(zone);

        return zone.getId();
    }

    public static SingleSource<List<Camera>> fetchZoneCameras(DeviceCache deviceCache,
                                                              Long zoneId) throws Exception {
        // Takes the first emission for that zone; if the source completes without one, an empty
        // list is used, which counts as an empty zone.
        return deviceCache.observeDevices(zoneId)
                          .take(1)
                          .single(Collections.emptyList());
    }

    private void onZoneCamerasLoaded(List<Camera> cameraList) throws Exception {
        Logger2.debug(TAG, "Remaining cameras in zone = " + cameraList.size());
        // Must run before resetState, which clears deletedZone; in the other order the zone passed
        // to the wizard would be null. Example: removing the only camera of the active zone gives
        // size 0 and opens the wizard.
        if (cameraList.isEmpty()) {
            // Navigate to zone wizard flow
            navigateToZoneWizard(deletedZone.get());
        }
        resetState();
    }

    private void onRemovalError(Throwable throwable) throws Exception {
        Logger2.error(TAG, "Failed: " + throwable.getMessage());
        // Errors reopen the gate too, so a failed local removal does not keep the next one
        // waiting.
        resetState();
    }

    public void removeCamera(final long cameraId,
                                        @Nullable String password,
                                        boolean retryOnError) {
        // Works on the server only; local caches are untouched. Failures go to handleDeleteFailure
        // with the same id, password and retry flag.
        disposables.add(M2Application.getApiClient().getVehicleApi()
                               .deleteCamera(cameraId, password)
                               .subscribe(this::onRemoveSuccess,
                                          throwable -> onServerRemoveFailed(cameraId, password, retryOnError, throwable)));
    }

    private void onRemoveSuccess() throws Exception {
        Logger2.debug(TAG, "removeCameraFromServer()::Success");
        notifySuccess();
    }

    private void onServerRemoveFailed(final long cameraId,
                                      String password,
                                      boolean retryOnError,
                                      Throwable throwable) throws Exception {
        Logger2.error(TAG, "removeCameraFromServer()::Failed: " + throwable.getMessage());
        handleDeleteFailure(throwable, cameraId, password, retryOnError);

    }

    public final void handleDeleteFailure(Throwable throwable,
                                          long cameraId,
                                          @Nullable String password,
                                          boolean retryOnError) {
        // Cases are checked in order: cancellation, then HTTP errors, then the retry flag. A 404
        // is reported as success because the server no longer has the camera. Other HTTP codes
        // become an SDK error with no retry.
        if (Navigator.isCancellation(throwable)) {
            cancelRemoval();
        } else if (throwable instanceof HttpException) {
            final int code = ((HttpException) throwable).code();
            if (code == 404) {
                notifySuccess();
            } else {
                notifyError(NetworkUtils.getMobileSdkErrorByThrowable(throwable));
            }
        } else if (retryOnError) {
            // Example: a network error with retryOnError true waits 5000 ms and calls removeCamera
            // again with the flag false. A second non-HTTP failure then goes to the recheck below
            // instead of retrying again.
            handler.postDelayed(() -> retryDelete(cameraId, password), RETRY_DELAY_MS);
        } else {
            // With no retry left, the code asks the server for the camera. Getting it back means
            // the delete did not happen, while a failed lookup is taken as a completed delete.
            disposables.add(M2Application.getApiClient().getVehicleApi()
                                   .getCamera(cameraId)
                                   .subscribe(this::onCameraStillPresent,
                                              this::onRecheckFailed));
        }
    }

    private void onCameraStillPresent(Camera camera) throws Exception {
        Logger2.warn(TAG, "recheckIfCameraIsDeleted()::Camera was not deleted");
        notifyError(MobileSdkErrorFactory.getErrorByCode(1));
    }

    private void onRecheckFailed(Throwable throwable) throws Exception {
        Logger2.error(TAG, "recheckIfCameraIsDeleted()::Camera was deleted, but server failed to confirm it");
        notifySuccess();
    }

    private void retryDelete(long cameraId, String password) {
        removeCamera(cameraId, password, false);
    }

    public final void notifySuccess() {
        if (listener != null) listener.onSuccess();
    }

    public final void navigateToNoCameraLinked() {
        Intent intent = NoCameraLinkedActivity.createIntent(context);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Opens the zone wizard for the given zone if it is the active zone.
     */
    public void navigateToZoneWizard(Zone zone) {
        Intent intent = null;
        // No intent is built unless the zone is the active one. Example: after a local removal
        // isRemoving is true, so the wizard gets 6 and the flag is cleared. A later call with no
        // removal in between gets 2.
        if (zone.getId() == HomeActivity.getActiveZoneId()) {
            if (isRemoving) {
                isRemoving = false;
                intent = ZoneWizardActivity.createIntentWithZone(context,
                                                                 6,
                                                                 zone.getId(),
                                                                 zone.getName());
            } else {
                intent = ZoneWizardActivity.createIntentWithZone(context,
                                                                 2,
                                                                 zone.getId(),
                                                                 zone.getName());
            }
        }

        if (intent != null) {
            // Needed because startActivity is called on the stored context, which need not be an
            // activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    public final void cancelRemoval() {
        if (listener != null) listener.onCancelled();
    }

    public final void notifyError(MobileSdkError error) {
        if (listener != null) listener.onError(error);
    }

    public final void resetState() {
        // This releases the local removal chain; server calls and retries keep running.
        deletedZone.set(null);
        localDisposables.clear();
        mDelGate.open();
    }
}
