package app.camera2;

import com.google.gson.annotations.SerializedName;

/** Whether a camera's microphone is on: the body of rest/v2.2/cameras/{id}/microphone (Gson model). */
public class Microphone {

    @SerializedName("enabled")
    public boolean enabled;

    public Microphone(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
