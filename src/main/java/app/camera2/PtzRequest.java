package app.camera2;

import com.google.gson.annotations.SerializedName;

/** Body of a pan/tilt/zoom command (POST rest/v2.2/cameras/{id}/ptz): the command type and a {@link Direction} value (Gson model). */
public class PtzRequest {

    /** For example "CameraPtzDirectionMove". */
    @SerializedName("type")
    public final String type;
    @SerializedName("direction")
    public final String direction;

    public PtzRequest(String type, @Direction String direction) {
        this.type = type;
        this.direction = direction;
    }
}
