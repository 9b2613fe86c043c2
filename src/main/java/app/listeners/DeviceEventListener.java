package app.listeners;

import com.norlenex.nubo.data.model.events.CameraEvent;

/**
 * A listener interface that should be implemented by app classes to receive camera events.
 */
public interface DeviceEventListener {
    /**
     * Called when a camera event is received.
     * @param event The received event object
     * @see CameraEvent
     */
    void onEvent(CameraEvent event);
}
