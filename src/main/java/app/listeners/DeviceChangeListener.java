/*
 * One-method callback that receives a Camera whenever onChange is invoked.
 */
package app.listeners;

import app.camera2.Camera;

public interface DeviceChangeListener {
    void onChange(Camera camera);
}
