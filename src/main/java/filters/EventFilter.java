package filters;

import com.norlenex.nubo.data.model.events.CameraEvent;

/** Decides which events the activity feed shows. */
public interface EventFilter {
    boolean accept(CameraEvent event);
}
