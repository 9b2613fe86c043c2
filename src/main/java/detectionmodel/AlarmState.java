package detectionmodel;

import com.google.gson.annotations.SerializedName;

/** A camera's alarm: whether it is enabled and whether it is active (armed), the body of rest/v2.2/cameras/{id}/detection/alarm (Gson model). */
public class AlarmState {

    @SerializedName("enabled")
    public boolean enabled;
    @SerializedName("active")
    public boolean active;

    public AlarmState(boolean enabled, boolean active) {
        this.enabled = enabled;
        this.active = active;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isActive() {
        return active;
    }
}
