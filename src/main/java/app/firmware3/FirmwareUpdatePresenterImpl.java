/*
 * Closes the changelog view once the camera's firmware update is over. start registers on the bus
 * and closes the view at once if the camera is missing or no longer in the updating state.
 * Otherwise a later firmware update event for this camera closes it. startUpgrade asks the home
 * API to start the update and only logs failures. stop unregisters and drops the view, so the
 * presenter must be started again before it can close anything.
 */
package app.firmware3;

import com.norlenex.nubo.application.M2Application;

import app.camera2.Camera;

import bus.BusProvider;

import logging.Logger2;

import org.greenrobot.eventbus.Subscribe;

import events.CameraUpdateEvent;
import events.UpdateType;

import status.CameraStatus;

public class FirmwareUpdatePresenterImpl implements FirmwareUpdatePresenter {

    public FirmwareChangelogView view;
    public int cameraId;

    public FirmwareUpdatePresenterImpl(FirmwareChangelogView view, int cameraId) {
        this.view = view;
        this.cameraId = cameraId;
    }

    @Override
    public void startUpgrade() {
        M2Application.getApiClient().getHomeApi().startUpdate(cameraId).subscribe(
                () -> { }, error -> Logger2.error("FirmwareUpdatePresenterImpl", "startUpgrade()::Failed: " + error.getMessage()));
    }

    /**
     * A camera absent from the store counts as finished, so start closes the view rather than
     * waiting.
     */
    public final boolean isUpdateFinished() {
        Camera camera = M2Application.getCameraStore().getCamera(cameraId);
        if (camera == null) {
            return true;
        }
        return camera.getStatus() != CameraStatus.UpdatingFirmware;
    }

    @Override
    public void start() {
        // Registering before the status check means an update event posted between the two steps
        // is still delivered.
        BusProvider.BUS.register(this);

        if (isUpdateFinished()) {
            view.finish();
        }
    }

    @Override
    public void stop() {
        BusProvider.BUS.unregister(this);
        view = null;
    }

    @Subscribe
    public void onCameraUpdateEvent(CameraUpdateEvent event) {
        if (event != null && event.getType() == UpdateType.Firmware) {
            if (event.getCameraId() != cameraId) {
                return;
            }

            // The view is null after stop, so an event delivered during or after teardown is
            // ignored.
            if (view != null) {
                view.finish();
            }
        }
    }
}
