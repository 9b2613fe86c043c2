/*
 * Per-camera settings and geofencing areas. Arm modes load as Singles and are written as
 * Completables, and areas are found by zone id or by name. Locations are saved from a LatLng and a
 * float radius. Geofencing has separate enabled and active flags, each with a Single getter and a
 * Completable setter.
 */
package app.contract;

import com.google.android.gms.maps.model.LatLng;

import app.camera2.Camera;
import io.reactivex.Completable;
import io.reactivex.Single;
import area.Area;
import areamode.CameraModeEntity;

import java.util.List;

public interface DeviceRepository extends Lifecycle {

    Single<List<CameraModeEntity>> loadEntries(long deviceId);


    Completable deleteByName(String name);



    Single<Area> getZoneArea(long zoneId);



    Completable setGeofencingEnabled(long cameraId, boolean enabled);


    /**
     * The only call here that returns nothing, so a caller cannot learn from it whether the
     * grouping took effect.
     */
    void assignGroup(List<Long> cameraIds, long groupId);


    Single<Camera.ArmMode> loadConfig(long cameraId);

    /**
     * Home mode: loadDevice/updateConfig. Away mode: loadConfig/storeConfig.
     */
    Completable updateConfig(long cameraId, Camera.ArmMode settings);

    Completable refreshAll();



    Single<Camera.ArmMode> loadDevice(long cameraId);

    Completable storeConfig(long cameraId, Camera.ArmMode settings);

    /** Geofencing: the camera's arm mode follows the area; "active": its transitions are notified. */
    Single<Boolean> isGeofencingActive(long cameraId);

    Single<Boolean> isGeofencingEnabled(long cameraId);



    Completable setGeofencingActive(long cameraId, boolean active);

    /**
     * Answers with a String once the location, radius and device id have been handled.
     */
    Single<String> saveLocation(long deviceId, LatLng location, float radiusMeters);

    Single<Area> findByName(String name);
}
