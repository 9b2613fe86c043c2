package app.listeners;

import camera.DeviceEvent;

/**
 * A listener interface that should be implemented by app classes to receive camera events.
 */
public interface DeviceEventListener {
    /**
     * Called when a camera event is received.
     * @param event The received event object
     * @see DeviceEvent
     */
    void onEvent(DeviceEvent event);
}
