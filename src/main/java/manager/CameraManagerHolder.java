package manager;

import app.contract.CameraEventStore;
import app.contract.DeviceCache;
import app.contract.ZoneRepository;

/** Hands out the camera, zone and event caches that a camera removal updates together. */
public interface CameraManagerHolder {

    DeviceCache getDeviceCache();

    ZoneRepository getZoneRepository();

    CameraEventStore getCameraEventStore();
}
