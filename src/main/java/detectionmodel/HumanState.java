package detectionmodel;

import com.google.gson.annotations.SerializedName;

/** Whether human detection is on for a camera: the body of rest/v2.2/cameras/{id}/detection/human (Gson model). */
public class HumanState {

    @SerializedName("enabled")
    public boolean enabled;

    public HumanState(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
