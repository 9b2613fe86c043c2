package app.listeners;

import extras.CameraExtras;

public interface NotificationListener {
    /**
     * Receives the CameraExtras of a notification. ListenerHub keeps only one listener.
     */
    void onNotification(CameraExtras cameraExtras);
}
