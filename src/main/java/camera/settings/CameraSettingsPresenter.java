package camera.settings;

import com.norlenex.nubo.application.M2Application;
import com.norlenex.nubo.data.model.zone.Zone;

import app.camera2.Camera;
import app.listeners2.DeviceStatusListener;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import logging.Logger2;

/** Tells the camera settings screen which detections the camera has on and which zone it is in. */
public class CameraSettingsPresenter {

    public static final String TAG = "CameraSettingsPresenter";

    private final M2Application repositories;
    private final long cameraId;
    private final CompositeDisposable disposables = new CompositeDisposable();

    public CameraSettingsPresenter(M2Application repositories, long cameraId) {
        this.repositories = repositories;
        this.cameraId = cameraId;
    }

    /** Loads the detection mask and the zone name and reports them to the view (the mask on the main thread). */
    public void attach(DeviceStatusListener view) {
        disposables.add(M2Application.getDetectionRepository().getLevel(cameraId).observeOn(AndroidSchedulers.mainThread()).subscribe(
                view::onStatusChanged,
                throwable -> Logger2.error(TAG, "getLevel()::Failed: " + throwable.getMessage())));
        Camera camera = M2Application.getCameraManager().getCamera(cameraId);
        if (camera == null) {
            return;
        }
        long zoneId = camera.getZoneId();
        disposables.add(M2Application.getZoneRepository().getCachedZones().subscribe(zones -> {
            for (Zone zone : zones) {
                if (zone.getId() == zoneId) {
                    view.onZoneNamed(zoneId, zone.getName());
                }
            }
        }, throwable -> Logger2.error(TAG, "getZones()::Failed: " + throwable.getMessage())));
    }

    public void detach() {
        disposables.clear();
    }
}
