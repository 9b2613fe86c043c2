package app.camera2;

import com.norlenex.nubo.data.model.events.CameraEvent;

import java.util.Map;

import app.timeline2.EventItem;
import xp.NameProvider;

/** A camera event as the timeline shows it: its type's priority and the text a NameProvider gives it. */
public class CameraItem implements EventItem {

    private final CameraEvent event;
    private final int priority;
    private final NameProvider nameProvider;

    /** {@code priorities} maps event types to their rank (lower first); other types rank after all of them. */
    public CameraItem(CameraEvent event, Map<String, Integer> priorities, NameProvider nameProvider) {
        this.event = event;
        Integer rank = priorities.get(event.getEventType());
        this.priority = rank != null ? rank : priorities.size();
        this.nameProvider = nameProvider;
    }

    public CameraEvent getEvent() {
        return event;
    }

    @Override
    public long getId() {
        return event.getId();
    }

    @Override
    public String getType() {
        return event.getEventType();
    }

    @Override
    public String getSummary() {
        return nameProvider.get(this);
    }

    @Override
    public int getPriority() {
        return priority;
    }

    @Override
    public long getTimestamp() {
        return event.getTimestamp();
    }

    @Override
    public boolean isAllDay() {
        return false;
    }
}
