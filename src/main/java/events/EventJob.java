package events;

import jobs.ApiResponse;

/** An event-clip job of a camera, the kind the event job manager tracks (Gson model). */
public class EventJob extends ApiResponse {

    public static final String TYPE_EVENT_CLIP = "camera.event.clip";

    /** A null type gives false. */
    public static boolean isEventJobType(String type) {
        return TYPE_EVENT_CLIP.equals(type);
    }
}
