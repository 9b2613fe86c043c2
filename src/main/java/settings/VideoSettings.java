package settings;

import androidx.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

/** A camera's advanced video settings, the body of rest/v2.2/cameras/{id}/video/settings; absent values stay null (Gson model). */
public class VideoSettings {

    /** Image rotation in degrees. */
    @SerializedName("rotation")
    public Integer rotation;
    @SerializedName("exposure")
    public String exposure;
    @SerializedName("backlight")
    public String backlight;
    @SerializedName("nightview")
    public String nightview;

    @Nullable
    public Integer getRotation() {
        return rotation;
    }

    @Nullable
    public String getExposure() {
        return exposure;
    }

    @Nullable
    public String getBacklight() {
        return backlight;
    }

    @Nullable
    public String getNightview() {
        return nightview;
    }
}
