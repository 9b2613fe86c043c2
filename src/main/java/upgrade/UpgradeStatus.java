package upgrade;

import com.google.gson.annotations.SerializedName;

/**
 * The phase a firmware upgrade job reports in its status details; the steps and ends are named like
 * event.FirmwareUpdateEvent's states. Gson reads an unknown word as null.
 */
public enum UpgradeStatus {
    @SerializedName("initializing") Initializing,
    @SerializedName("uploading") Uploading,
    @SerializedName("upgrading") Upgrading,
    @SerializedName("restarting") Restarting,
    @SerializedName("ping") Ping,
    @SerializedName("success") Success,
    @SerializedName("error") Error
}
