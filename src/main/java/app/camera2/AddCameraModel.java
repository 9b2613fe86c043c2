package app.camera2;

import androidx.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

/** Body of the add-camera request (POST rest/v1/camera/): the new camera's name and serial number, its subscription and Wi-Fi (Gson model). */
public class AddCameraModel {

    @SerializedName("name")
    public final String name;
    @SerializedName("serialNumber")
    public final String serialNumber;
    @SerializedName("subscriptionId")
    public final long subscriptionId;
    /**
     * The Wi-Fi the camera was set up with, or null for a wired camera. Gson writes it with its
     * runtime type, so the setup flow's own model goes out as it is.
     */
    @SerializedName("wifiInfo")
    @Nullable
    public final Object wifiInfo;

    public AddCameraModel(String name, String serialNumber, long subscriptionId, @Nullable Object wifiInfo) {
        this.name = name;
        this.serialNumber = serialNumber;
        this.subscriptionId = subscriptionId;
        this.wifiInfo = wifiInfo;
    }
}
