package status;

import com.google.gson.annotations.SerializedName;

/** Connection state of a cloud camera, as the camera status endpoint reports it. */
public enum CameraStatus {
    @SerializedName("connected")
    Connected,
    @SerializedName("disconnected")
    Disconnected,
    @SerializedName("updatingFirmware")
    UpdatingFirmware
}
