package events;

/** What changed about one camera, carried by a {@link CameraUpdateEvent}. */
public enum UpdateType {
    Snapshot,
    Recording,
    Firmware,
    Complete
}
