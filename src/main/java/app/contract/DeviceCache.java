/*
 * Caches Camera objects by long id and exposes them three ways: a LongSparseArray snapshot,
 * synchronous lists and lookups, and Rx results (Observable lists and Single lookups). Writes go
 * through putDevice, setCameras, removeDevice and setDeviceStatus, while deleteDevice and
 * setArmMode report completion through Completables.
 */
package app.contract;

import android.util.LongSparseArray;

import androidx.annotation.NonNull;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.Single;

import java.util.List;

import app.camera2.Camera;
import app.camera2.RecordingStatus;

public interface DeviceCache extends Lifecycle {

    void refreshDevices();

    void evictStale();

    /**
     * Annotated non-null, so callers may iterate the result without a null check.
     */
    @NonNull LongSparseArray<Camera> getDeviceMap();

    Observable<List<Camera>> observeAllDevices();

    void removeDevice(long id);

    Observable<List<Camera>> observeDevices(long groupId);

    Completable deleteDevice(long id);

    Completable setArmMode(long deviceId, @NonNull Camera.ArmMode state);

    void putDevice(Camera device);

    boolean containsCamera(long id);

    int size();

    Single<String> getDeviceLabel(long id);

    Single<String> getDeviceAlias(long id, long deviceId);

    /**
     * Despite the observe prefix, this answers with a Single: one Camera, not a stream of updates.
     */
    Single<Camera> observeDevice(long id);

    void clear();

    String getCameraName(long id);

    void setCameras(List<Camera> devices);

    void setDeviceStatus(long id, RecordingStatus status);

    List<Camera> getCamerasInZone(long groupId);

    Single<Camera> fetchDevice(long id);

    Single<Camera> fetchDeviceInfo(long id);

    Camera getCamera(long id);

    List<Camera> getAllDevices();
}
