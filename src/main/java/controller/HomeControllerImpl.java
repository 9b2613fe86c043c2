package controller;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import app.camera2.Camera;
import app.contract.DeviceCache;
import app.contract.StatusRepository;
import app.contract.ZoneRepository;
import app.timing.TimestampStore;
import com.norlenex.nubo.data.model.zone.Zone;
import extras.CameraExtras;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import logging.Logger2;

/**
 * The home controller over the camera cache, the cameras' SIM status and the zone list. Each camera
 * of the zone with a SIM card is asked for its SIM status; a SIM that waits for its PIN, or a new
 * one not yet confirmed, opens the matching setup screen once per resume.
 */
public class HomeControllerImpl implements HomeController {

    public static final String TAG = "HomeControllerImpl";
    /** SIM statuses reported by the cloud (see extras.CameraExtras). */
    public static final String SIM_PIN_REQUIRED = "PinRequired";
    public static final String SIM_UNCONFIRMED = "Unconfirmed";

    private final DeviceCache cameraManager;
    private final StatusRepository statusRepository;
    private final ZoneRepository zoneRepository;
    private final long zoneId;
    private final CompositeDisposable subscriptions = new CompositeDisposable();
    /** Cameras whose SIM status is already watched, or whose setup was already opened, since resume. */
    private final Set<Long> watchedCameras = new HashSet<>();
    private final Set<Long> promptedCameras = new HashSet<>();

    public HomeControllerImpl(DeviceCache cameraManager, StatusRepository statusRepository,
                              ZoneRepository zoneRepository, long zoneId) {
        this.cameraManager = cameraManager;
        this.statusRepository = statusRepository;
        this.zoneRepository = zoneRepository;
        this.zoneId = zoneId;
    }

    @Override
    public void resume(TimestampStore view) {
        subscriptions.clear();
        watchedCameras.clear();
        promptedCameras.clear();
        subscriptions.add(zoneRepository.observeZoneList()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(zones -> showZoneName(view, zones),
                        e -> Logger2.warn(TAG, "Zone list failed: " + e.getMessage())));
        subscriptions.add(cameraManager.observeDevices(zoneId)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(cameras -> watchSimCards(view, cameras),
                        e -> Logger2.warn(TAG, "Zone cameras failed: " + e.getMessage())));
    }

    @Override
    public void pause() {
        subscriptions.clear();
    }

    private void showZoneName(TimestampStore view, List<Zone> zones) {
        for (Zone zone : zones) {
            if (zone.getId() != null && zone.getId() == view.getLastUpdated()) {
                view.setLabel(zone.getName());
                return;
            }
        }
    }

    private void watchSimCards(TimestampStore view, List<Camera> cameras) {
        for (Camera camera : cameras) {
            final long cameraId = camera.getId();
            if (!camera.hasSimCard() || !watchedCameras.add(cameraId)) continue;
            subscriptions.add(statusRepository.observeSimStatus(cameraId)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(sim -> onSimStatus(view, cameraId, sim),
                            e -> Logger2.warn(TAG, "SIM status of " + cameraId + " failed: " + e.getMessage())));
            statusRepository.requestSimStatus(cameraId);
        }
    }

    private void onSimStatus(TimestampStore view, long cameraId, CameraExtras sim) {
        String status = sim.getSimStatus();
        if (promptedCameras.contains(cameraId)) return;
        if (SIM_PIN_REQUIRED.equals(status)) {
            promptedCameras.add(cameraId);
            view.setLastUpdated(cameraId);
        } else if (SIM_UNCONFIRMED.equals(status)) {
            promptedCameras.add(cameraId);
            view.setCount(cameraId);
        }
    }
}
