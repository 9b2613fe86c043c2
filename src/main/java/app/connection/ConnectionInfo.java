/*
 * Getters and setters for a camera's connection details: id, SIM card extras, connection type, and
 * Wi-Fi and data state.
 */
package app.connection;

import extras.CameraExtras;

public interface ConnectionInfo {

    long getCameraId();

    void setSimCard(CameraExtras simCard);

    boolean isDataEnabled();

    void setConnectionType(String connectionType);

    boolean isWifiEnabled();

    CameraExtras getSimCard();

    void setCameraId(long cameraId);
}
