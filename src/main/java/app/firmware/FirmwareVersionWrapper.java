/*
 * Gson model pairing a camera's current and target firmware versions with its camera id and a
 * status string. The constructor sets only the two versions; cameraId stays 0 and status null
 * until a setter or Gson fills them. isUpgradable() and hasStatus() are the only derived checks.
 */
package app.firmware;

import com.google.gson.annotations.SerializedName;

import androidx.annotation.NonNull;

public class FirmwareVersionWrapper {

    @SerializedName("currentVersion")
    public String currentVersion;

    @SerializedName("targetVersion")
    public String targetVersion;

    @SerializedName("cameraId")
    public long cameraId;

    @SerializedName("status")
    public String status;

    public FirmwareVersionWrapper(String currentVersion, String targetVersion) {
        this.currentVersion = currentVersion;
        this.targetVersion = targetVersion;
    }

    public long getCameraId() {
        return cameraId;
    }

    public String getCurrentVersion() {
        return currentVersion;
    }

    public String getStatus() {
        return status;
    }

    public String getTargetVersion() {
        return targetVersion;
    }

    /**
     * Exact, case-sensitive match on the literal upgradable; a null status gives false, since
     * equals is called on the literal.
     */
    public boolean isUpgradable() {
        return "upgradable".equals(status);
    }

    /**
     * Only null counts as no status; any string, including one isUpgradable() rejects, counts as
     * having one.
     */
    public boolean hasStatus() {
        return status != null;
    }

    public void setCameraId(long cameraId) {
        this.cameraId = cameraId;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    @NonNull
    @Override
    public String toString() {
        return "FirmwareVersionWrapper{" +
                "_currentVersion='" + currentVersion + '\'' +
                ", _targetVersion='" + targetVersion + '\'' +
                ", _cameraId=" + cameraId +
                ", _status='" + status + '\'' +
                '}';
    }
}
