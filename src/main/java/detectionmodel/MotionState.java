package detectionmodel;

import com.google.gson.annotations.SerializedName;

/** Whether motion detection is on for a camera: the body of rest/v2.2/cameras/{id}/detection/motion (Gson model). */
public class MotionState {

    @SerializedName("enabled")
    public boolean enabled;

    public MotionState(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
