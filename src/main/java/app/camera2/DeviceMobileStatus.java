package app.camera2;

import com.google.gson.annotations.SerializedName;

/** Mobile (cellular) link state that a camera reports about itself during setup (Gson model). */
public class DeviceMobileStatus {

    @SerializedName("connected")
    public boolean connected;

    public boolean isConnected() {
        return connected;
    }
}
