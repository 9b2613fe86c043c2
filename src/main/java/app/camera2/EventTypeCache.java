package app.camera2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/** The cloud's event types, by id, and their details, as the initial data load fetched them. */
public class EventTypeCache {

    private volatile Map<String, EventType> eventTypes = Collections.emptyMap();
    private volatile List eventDetails = Collections.emptyList();

    public void setEventTypes(Map<String, EventType> eventTypes) {
        this.eventTypes = eventTypes;
    }

    public void setEventDetails(List eventDetails) {
        this.eventDetails = eventDetails;
    }

    /** The ids of the cloud's event types: the types the event requests ask for. */
    public List<String> getEventTypes() {
        return new ArrayList<>(eventTypes.keySet());
    }

    /** The name of the event type with this id, or the id itself when the type or its name is not known. */
    public String getName(String id) {
        EventType type = id != null ? eventTypes.get(id) : null;
        return type != null && type.name != null ? type.name : id;
    }
}
