package pl;

import java.util.Arrays;

import app.camera.CameraManagerImpl;
import app.camera2.Camera;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import logging.Logger2;

/** Shows a camera's arm mode and the modes it can switch to, and switches it through the camera manager. */
public class ArmModePresenter {

    private static final String TAG = "ArmModePresenter";

    private final CameraManagerImpl cameraManager;
    private final long cameraId;
    private final CompositeDisposable disposables = new CompositeDisposable();
    private ArmModeView view;

    public ArmModePresenter(CameraManagerImpl cameraManager, long cameraId) {
        this.cameraManager = cameraManager;
        this.cameraId = cameraId;
    }

    /** Attaches the view and shows it the modes and the camera's current mode. */
    public void attachView(ArmModeView view) {
        this.view = view;
        view.showArmModes(Arrays.asList(Camera.ArmMode.values()));
        Camera camera = cameraManager.getCamera(cameraId);
        if (camera != null && camera.getArmMode() != null) {
            view.showArmMode(camera.getArmMode());
        }
    }

    /** Detaches the view and drops a pending switch's result. */
    public void detachView() {
        view = null;
        disposables.clear();
    }

    /** Switches the camera to the mode; the view shows the new mode, or an error. */
    public void switchArmMode(Camera.ArmMode armMode) {
        disposables.add(cameraManager.setArmMode(cameraId, armMode)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(() -> {
                    if (view == null) return;
                    view.dismissProgress();
                    view.showArmMode(armMode);
                }, throwable -> {
                    Logger2.error(TAG, "switchArmMode()::Failed: " + throwable.getMessage());
                    if (view == null) return;
                    view.dismissProgress();
                    view.showSwitchError();
                }));
    }
}
