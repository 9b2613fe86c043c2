package storage;

import com.norlenex.nubo.data.model.events.CameraEvent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** In-memory store of the loaded camera events, keyed by event id; getAll lists them newest first. */
public class EventStore {

    private final Map<Long, CameraEvent> events = new HashMap<>();

    public synchronized List<CameraEvent> getAll() {
        List<CameraEvent> list = new ArrayList<>(events.values());
        Collections.sort(list, (a, b) -> Long.compare(b.getTimestamp(), a.getTimestamp()));
        return list;
    }

    public synchronized CameraEvent get(long eventId) {
        return events.get(eventId);
    }

    public synchronized boolean contains(long eventId) {
        return events.containsKey(eventId);
    }

    public synchronized void delete(long eventId) {
        events.remove(eventId);
    }

    public synchronized void deleteAll(List<Long> eventIds) {
        for (Long eventId : eventIds) {
            events.remove(eventId);
        }
    }

    /** Adds the events, replacing stored ones with the same id. */
    public synchronized void saveAll(List<CameraEvent> list) {
        for (CameraEvent event : list) {
            events.put(event.getId(), event);
        }
    }

    public synchronized void clear() {
        events.clear();
    }
}
