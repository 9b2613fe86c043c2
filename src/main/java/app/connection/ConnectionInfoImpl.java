/*
 * Field-backed implementation of ConnectionInfo; each accessor reads or writes the matching public
 * field without checks.
 */
package app.connection;

import extras.CameraExtras;

public class ConnectionInfoImpl implements ConnectionInfo {

    public CameraExtras simCard;
    /**
     * No setter exists for this or wifiEnabled, so both change only by direct field access and
     * default to false.
     */
    public boolean dataEnabled;
    /**
     * Written by setConnectionType but not readable through the ConnectionInfo interface.
     */
    public String connectionType;
    public boolean wifiEnabled;
    public long cameraId;

    @Override
    public long getCameraId() {
        return cameraId;
    }

    @Override
    public void setSimCard(CameraExtras simCard) {
        this.simCard = simCard;
    }

    @Override
    public boolean isDataEnabled() {
        return dataEnabled;
    }

    @Override
    public void setConnectionType(String connectionType) {
        this.connectionType = connectionType;
    }

    @Override
    public boolean isWifiEnabled() {
        return wifiEnabled;
    }

    @Override
    public CameraExtras getSimCard() {
        return simCard;
    }

    @Override
    public void setCameraId(long cameraId) {
        this.cameraId = cameraId;
    }

}
