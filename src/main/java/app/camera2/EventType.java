package app.camera2;

import com.google.gson.annotations.SerializedName;

/** One event type of the cloud (motion, sound, ...) with its details in the user's language (Gson model). */
public class EventType {

    /** The type's id, the key the event type cache keeps it under. */
    @SerializedName("id")
    public String id;

    /** The type's name in the user's language, as the feed's event-type filter lists it. */
    @SerializedName("name")
    public String name;

    public String getId() {
        return id;
    }
}
