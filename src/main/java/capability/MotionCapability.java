/*
 * Gson model of a camera's general capability flags. Each boolean is filled from the JSON key
 * named in its @SerializedName, and each getter returns its field unchanged. A key missing from
 * the JSON leaves its flag at false, so a missing capability reads as unsupported.
 */
package capability;

import com.google.gson.annotations.SerializedName;

/** A camera's general capabilities, such as whether its Wi-Fi may be switched off (Gson model). */
public class MotionCapability {

    @SerializedName("disableWifi")
    public boolean disableWifi;

    public boolean isDisableWifiSupported() {
        return disableWifi;
    }

    @SerializedName("wifi")
    public boolean wifi;
    @SerializedName("audio")
    public boolean audio;
    @SerializedName("networkSwitch")
    public boolean networkSwitch;
    @SerializedName("scanWifi")
    public boolean scanWifi;

    public boolean supportsWifi() {
        return wifi;
    }

    public boolean supportsAudio() {
        return audio;
    }

    public boolean isNetworkSwitchAllowed() {
        return networkSwitch;
    }

    public boolean isScanForAvailableWifi() {
        return scanWifi;
    }
}
