package events;

import extras.CameraExtras;

/** Posted on the bus when the SIM card of a camera was fetched or changed. */
public class SimCardEvent {

    private final long cameraId;
    private final CameraExtras simCard;

    public SimCardEvent(long cameraId, CameraExtras simCard) {
        this.cameraId = cameraId;
        this.simCard = simCard;
    }

    public long getCameraId() {
        return cameraId;
    }

    public CameraExtras getSimCard() {
        return simCard;
    }
}
