package events;

/** Posted on the bus when one camera's data changed. */
public class CameraUpdateEvent {

    private final UpdateType type;
    private final long cameraId;

    public CameraUpdateEvent(UpdateType type, long cameraId) {
        this.type = type;
        this.cameraId = cameraId;
    }

    public UpdateType getType() {
        return type;
    }

    public long getCameraId() {
        return cameraId;
    }
}
