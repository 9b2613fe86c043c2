package filters;

import com.norlenex.nubo.application.M2Application;
import com.norlenex.nubo.data.model.events.CameraEvent;

import java.util.Set;

/**
 * The feed filter the user picked: events of the chosen cameras and of the chosen event types,
 * both given by name (an event's type by the name the event type cache holds for its id). An
 * empty set lets every camera, or every type, through.
 */
public class CombinedEventFilter implements EventFilter {
    private final Set<String> cameraNames;
    private final Set<String> eventTypes;

    public CombinedEventFilter(Set<String> cameraNames, Set<String> eventTypes) {
        this.cameraNames = cameraNames;
        this.eventTypes = eventTypes;
    }

    @Override
    public boolean accept(CameraEvent event) {
        return (cameraNames.isEmpty() || cameraNames.contains(event.cameraName))
                && (eventTypes.isEmpty() || eventTypes.contains(M2Application.getEventTypeCache().getName(event.getEventType())));
    }
}
