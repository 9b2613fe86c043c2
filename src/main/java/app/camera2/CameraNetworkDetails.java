package app.camera2;

import com.google.gson.annotations.SerializedName;

/** A camera's address in its local network, from rest/v2.2/cameras/{id}/deviceInfo (Gson model). */
public class CameraNetworkDetails {

    @SerializedName("ipAddress")
    public String ipAddress;
    @SerializedName("netmask")
    public String netmask;
}
