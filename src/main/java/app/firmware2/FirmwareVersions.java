package app.firmware2;

import com.google.gson.annotations.SerializedName;

/**
 * API model to handle the firmware versions object within the job details.
 */
@SuppressWarnings("unused")
public final class FirmwareVersions {
    /**
     * Both versions are null when the field is absent from the JSON.
     */
    @SerializedName("currentVersion")
    public String currentVersion;

    @SerializedName("targetVersion")
    public String targetVersion;

    /**
     * Get the current firmware version of the camera.
     * 
     * @return The current version string
     */
    public String getCurrentVersion() {
        return currentVersion;
    }

    /**
     * Get the target firmware version to be installed.
     * 
     * @return The target version string
     */
    public String getTargetVersion() {
        return targetVersion;
    }
}
