package detectionmodel;

import com.google.gson.annotations.SerializedName;

/** Whether person detection is on for a camera: the body of rest/v2.2/cameras/{id}/detection/person (Gson model). */
public class PersonState {

    @SerializedName("enabled")
    public boolean enabled;

    public PersonState(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
