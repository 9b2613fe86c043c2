package events;

/** Posted on the bus when a whole collection changed; Camera = the camera list. */
public enum CollectionEventType {
    Camera
}
