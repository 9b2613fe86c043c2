/*
 * Streams Camera objects and their ids as Flowables between startStream and stopStream, plus a
 * count, an active flag and device selection; it does not extend Lifecycle.
 */
package app.contract;

import app.camera2.Camera;
import io.reactivex.Flowable;

public interface DeviceStream {
    void startStream();

    Flowable<Camera> observeDevices();

    Flowable<Long> observeIds();

    void stopStream();

    int getCount();

    boolean isActive();

    void selectDevice(long deviceId);
}
