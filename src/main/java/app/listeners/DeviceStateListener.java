package app.listeners;

import app.camera2.Camera;

/**
 * A listener interface that should be implemented by app classes to receive camera state changes.
 */
public interface DeviceStateListener {
    /**
     * Called when a new camera state is received.
     * @param camera The updated camera object
     * @see Camera
     */
    void onState(Camera camera);
}
