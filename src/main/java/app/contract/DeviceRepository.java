package app.contract;

import com.google.android.gms.maps.model.LatLng;

import app.camera2.Camera;
import io.reactivex.Completable;
import io.reactivex.Single;
import location.Region;
import entity.CameraModeEntity;

import java.util.List;

/**
 * Results arrive through Single or Completable. assignGroup returns nothing, so callers get no
 * completion or error signal from it.
 */
public interface DeviceRepository extends Lifecycle {

    Single<List<CameraModeEntity>> loadEntries(long deviceId);


    Completable deleteByName(String name);



    Single<Region> loadDetails(long deviceId);



    Completable setActive(long cameraId, boolean active);


    void assignGroup(List<Long> cameraIds, long groupId);


    Single<Camera.ArmMode> loadConfig(long cameraId);

    /**
     * updateConfig and storeConfig take the same arguments. Go by each implementation.
     */
    Completable updateConfig(long cameraId, Camera.ArmMode settings);

    Completable refreshAll();



    Single<Camera.ArmMode> loadDevice(long cameraId);

    Completable storeConfig(long cameraId, Camera.ArmMode settings);

    Single<Boolean> checkOnline(long cameraId);

    Single<Boolean> isRecording(long deviceId);



    Completable setMuted(long deviceId, boolean muted);

    Single<String> saveLocation(long deviceId, LatLng location, float radiusMeters);

    Single<Region> findByName(String name);
}
