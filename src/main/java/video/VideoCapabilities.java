package video;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Which video settings a camera supports and the values each one offers; a setting with no values
 * is not supported, so the default instance supports none (Gson model).
 */
public class VideoCapabilities {

    /** The rotations in degrees, for example 0 and 180. */
    @SerializedName("rotations")
    public List<Integer> rotations = new ArrayList<>();
    @SerializedName("exposure")
    public List<String> exposure = new ArrayList<>();
    @SerializedName("backlight")
    public List<String> backlight = new ArrayList<>();
    @SerializedName("nightview")
    public List<String> nightview = new ArrayList<>();

    public boolean isRotationSupported() {
        return rotations != null && !rotations.isEmpty();
    }

    public List<Integer> getRotations() {
        return rotations;
    }

    public boolean isExposureSupported() {
        return exposure != null && !exposure.isEmpty();
    }

    public List<String> getExposureOptions() {
        return exposure;
    }

    public boolean isBacklightSupported() {
        return backlight != null && !backlight.isEmpty();
    }

    public List<String> getBacklightOptions() {
        return backlight;
    }

    public boolean isNightviewSupported() {
        return nightview != null && !nightview.isEmpty();
    }

    public List<String> getNightviewOptions() {
        return nightview;
    }
}
