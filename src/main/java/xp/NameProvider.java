package xp;

import app.camera2.CameraItem;

/** Gives the text the timeline shows for an event. */
public interface NameProvider {

    String get(CameraItem item);
}
