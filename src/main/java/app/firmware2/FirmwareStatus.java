package app.firmware2;

import jobs.StatusDetails;

import com.google.gson.annotations.SerializedName;

import upgrade.UpgradeStatus;

/**
 * API model to handle the status details within the firmware upgrade job response.
 */
public final class FirmwareStatus extends StatusDetails {
    @SerializedName("progress")
    public UpgradeProgress progress;

    @SerializedName("upgradeStatus")
    public UpgradeStatus upgradeStatus;

    @SuppressWarnings("unused")
    public UpgradeProgress getProgress() {
        return progress;
    }

    /**
     * Get the progress as a percentage (0-100).
     *
     * @return The progress percentage as an integer
     */
    public int getProgressPercent() {
        // A missing progress or a total of zero or less yields 0 instead of dividing by zero.
        if (progress == null || progress.getTotal() <= 0) {
            return 0;
        }
        // Truncates: 37 of 120 gives 30.83, so 30. Not clamped, so current above total gives more
        // than 100.
        return (int) ((double) progress.getCurrent() / progress.getTotal() * 100);
    }

    /**
     * Get the upgrade status.
     *
     * @return The upgrade status
     */
    public UpgradeStatus getUpgradeStatus() {
        return upgradeStatus;
    }

    /**
     * Inner class for upgrade progress.
     */
    public static final class UpgradeProgress {
        @SerializedName("current")
        public Long current;

        @SerializedName("total")
        public Long total;

        /**
         * A null value from the JSON reads as 0.
         */
        public long getCurrent() {
            return current != null ? current : 0;
        }

        public long getTotal() {
            return total != null ? total : 0;
        }
    }
}
