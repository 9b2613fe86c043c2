package app.contract;

import app.firmware.FirmwareVersionWrapper;
import app.camera2.Camera;

/**
 * Keyed by deviceId except isFirmwareUpdateAvailable, which takes a Camera, and the string getters.
 */
public interface PreferenceStore extends Lifecycle {
    String getAlias(long deviceId);

    boolean isFirmwareUpdateAvailable(Camera device);

    void setFirmwareUpgradeRequested(long deviceId, boolean enabled);

    void saveFirmwareVersion(long deviceId, FirmwareVersionWrapper model);

    String getPreference(String key);

    String getLabel(long deviceId);

    boolean isUpdating(long cameraId);

    void putString(String key, final String value);
}
