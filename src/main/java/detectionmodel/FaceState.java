package detectionmodel;

import com.google.gson.annotations.SerializedName;

/** Whether face detection is on for a camera: the body of rest/v2.2/cameras/{id}/detection/face (Gson model). */
public class FaceState {

    @SerializedName("enabled")
    public boolean enabled;

    public FaceState(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
