package app.listeners;

import app.camera2.Camera;

/**
 * Interface app classes can implement to receive camera updates.
 */
public interface DeviceUpdateListener {
    /**
     * Called when a new camera update is received.
     * @param camera The updated camera object
     * @see Camera
     */
    void onUpdate(Camera camera);
}
