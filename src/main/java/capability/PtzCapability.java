package capability;

import com.google.gson.annotations.SerializedName;

/** Which PTZ movements a camera supports (Gson model). */
public class PtzCapability {

    @SerializedName("panTilt")
    public boolean panTilt;
    @SerializedName("zoom")
    public boolean zoom;

    public boolean isPanTiltSupported() {
        return panTilt;
    }

    public boolean isZoomSupported() {
        return zoom;
    }
}
