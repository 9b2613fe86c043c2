package model;

import com.google.gson.annotations.SerializedName;

/** A camera firmware's state as the cloud words it in a firmware "status" field. */
public enum FirmwareStatus {
    @SerializedName("upgradable") Upgradable,
    @SerializedName("upgrading") Upgrading,
    @SerializedName("upToDate") UpToDate
}
