package app.firmware2;

import jobs.ApiResponse;

import com.google.gson.annotations.SerializedName;

/**
 * Represents a firmware upgrade job response.
 */
public class FirmwareUpgradeJob extends ApiResponse {
    /**
     * Type string identifying firmware upgrade jobs.
     */
    public static final String TYPE_FIRMWARE_UPGRADE = "camera.firmware.upgrade";

    /**
     * Helper method to check if a type string represents a firmware upgrade job.
     * 
     * @param type The type string to check
     * @return true if this is a firmware upgrade job type, false otherwise
     */
    public static boolean isFirmwareUpgradeType(String type) {
        // Comparing from the constant makes a null type return false instead of throwing.
        return TYPE_FIRMWARE_UPGRADE.equals(type);
    }

    /**
     * Both details are null when absent from the response, so callers must check.
     */
    @SerializedName("jobDetails")
    public FirmwareVersions jobDetails;

    @SerializedName("statusDetails")
    public FirmwareStatus statusDetails;

    /**
     * Get the job details containing version information.
     * 
     * @return Job details with version info
     */
    public FirmwareVersions getJobDetails() {
        return jobDetails;
    }

    /**
     * Get the status details containing progress information.
     * 
     * @return Status details with progress
     */
    public FirmwareStatus getStatusDetails() {
        return statusDetails;
    }
}
