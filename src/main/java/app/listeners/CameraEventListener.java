package app.listeners;

import com.norlenex.nubo.data.model.events.CameraEvent;

/**
 * Interface app classes can implement to receive camera event updates.
 */
public interface CameraEventListener {
    /**
     * Called when a new camera event is received.
     * @param cameraEvent New camera event
     * @see CameraEvent
     */
    void onCameraEvent(CameraEvent cameraEvent);
}
