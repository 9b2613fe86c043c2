package zone;

import androidx.annotation.Nullable;

import app.camera2.Camera;
import app.contract.DeviceCache;
import dashboard.DashboardView;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import logging.Logger2;

/** Keeps a zone's dashboard in step with the zone's cameras in the camera cache. */
public class ZoneCameras {

    public static final String TAG = "ZoneCameras";

    private final DeviceCache cameras;
    private final long zoneId;
    private final CompositeDisposable disposables = new CompositeDisposable();

    public ZoneCameras(DeviceCache cameras, long zoneId) {
        this.cameras = cameras;
        this.zoneId = zoneId;
    }

    /** Sends the view the zone's camera list now and on every change, until detach(). */
    public void attach(DashboardView view) {
        disposables.add(cameras.observeDevices(zoneId)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(view::onCameraListUpdate,
                        error -> Logger2.error(TAG, "observeDevices()::Failed", error)));
    }

    public void detach() {
        disposables.clear();
    }

    @Nullable
    public Camera findCamera(long cameraId) {
        return cameras.getCamera(cameraId);
    }
}
