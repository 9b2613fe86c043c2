package app.camera2;

import com.google.gson.annotations.SerializedName;

/** The Wi-Fi network a camera in setup mode is told to join. */
public class WifiConfigRequest {
    @SerializedName("ssid")
    private String ssid;

    @SerializedName("password")
    private String password;

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
