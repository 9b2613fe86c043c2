/*
 * Keeps per-camera firmware state in memory: the version wrapper for each camera id, a flag for
 * whether an upgrade was requested, and changelog text keyed by firmware version string.
 * isFirmwareUpdateAvailable combines the camera's own upgrade status with the saved wrapper and
 * the requested flag, so saveFirmwareVersion and setFirmwareUpgradeRequested both feed its answer.
 * start() empties all three maps and discards anything saved earlier.
 */
package app.camera;

import app.camera2.Camera;
import app.contract.PreferenceStore;
import app.firmware.FirmwareVersionWrapper;

import android.util.LongSparseArray;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class CameraFirmwareStore implements PreferenceStore {

    /**
     * The constructor stores the caller's array itself, so puts here and the clear in start() also
     * change the caller's array.
     */
    public LongSparseArray<FirmwareVersionWrapper> firmwareVersions;
    /**
     * A camera that was never flagged has no entry, and isUpdating treats that as false.
     */
    public Map<Long, Boolean> firmwareStarted;
    public Map<String, String> changeLogs;

    public CameraFirmwareStore(LongSparseArray<FirmwareVersionWrapper> firmwareVersions) {
        this.firmwareVersions = firmwareVersions;
        this.firmwareStarted = new ConcurrentHashMap<>();
        this.changeLogs = new HashMap<>();
    }

    @Override
    public void setFirmwareUpgradeRequested(long cameraId, boolean firmwareStarted) {
        this.firmwareStarted.put(cameraId, firmwareStarted);
    }

    @Override
    public void saveFirmwareVersion(long cameraId, FirmwareVersionWrapper firmwareVersionWrapper) {
        this.firmwareVersions.put(cameraId, firmwareVersionWrapper);
    }

    @Override
    public String getPreference(String firmwareVersion) {
        return this.changeLogs.get(firmwareVersion);
    }

    @Override
    public boolean isFirmwareUpdateAvailable(Camera camera) {
        long cameraId = camera.getId();
        // A null status becomes "unknown", which never matches "upgradable", so the check falls
        // through to the saved wrapper instead of failing on equals.
        String autoBind = camera.getUpgradeStatus() != null ? camera.getUpgradeStatus() : "unknown";
        // Example: status "upgradable" with no flag set returns true even when no wrapper was
        // saved; after setFirmwareUpgradeRequested(id, true), both branches return false.
        if (autoBind.equals("upgradable") && !this.isUpdating(cameraId)) {
            return true;
        } else {
            FirmwareVersionWrapper wrapper = this.firmwareVersions.get(cameraId);
            return wrapper != null && wrapper.isUpgradable() && this.isVersionSupported(wrapper.getTargetVersion()) && !this.isUpdating(cameraId);
        }
    }

    @Override
    public void putString(String firmwareVersion, String changeLog) {
        this.changeLogs.put(firmwareVersion, changeLog);
    }

    // Every target version is currently accepted.
    public final boolean isVersionSupported(String firmwareVersion) {
        return true;
    }

    @Override
    public boolean isUpdating(long cameraId) {
        Boolean autoBind = this.firmwareStarted.get(cameraId);
        return autoBind != null && autoBind;
    }

    @Override
    public String getLabel(long cameraId) {
        FirmwareVersionWrapper wrapper = this.firmwareVersions.get(cameraId);
        // Null when no wrapper was saved for this camera, or after start() cleared them; getAlias
        // gives the current version in the same way.
        return wrapper != null ? wrapper.getTargetVersion() : null;
    }

    @Override
    public void start() {
        this.firmwareVersions.clear();
        this.firmwareStarted.clear();
        this.changeLogs.clear();
    }

    @Override
    public void stop() {
    }

    @Override
    public void release() {
    }

    @Override
    public String getAlias(long cameraId) {
        FirmwareVersionWrapper wrapper = this.firmwareVersions.get(cameraId);
        return wrapper != null ? wrapper.getCurrentVersion() : null;
    }

}
