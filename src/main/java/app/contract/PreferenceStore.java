package app.contract;

import app.firmware.FirmwareVersionWrapper;
import app.camera2.Camera;

/**
 * Keyed by deviceId except isFavorite, which takes a Camera, and the string getters.
 */
public interface PreferenceStore extends Lifecycle {
    String getAlias(long deviceId);

    boolean isFavorite(Camera device);

    void setFlag(long deviceId, boolean enabled);

    void setPreferredMode(long deviceId, FirmwareVersionWrapper model);

    String getPreference(String key);

    String getLabel(long deviceId);

    boolean isMuted(long cameraId);

    void putString(String key, final String value);
}
