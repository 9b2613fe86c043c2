package app.contract;

import com.norlenex.nubo.data.model.events.CameraEvent;

import app.camera2.EventType;
import io.reactivex.Observable;

import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Does not extend Lifecycle, so it has no start, stop or release. It exposes both event lists and
 * metadata keyed by string.
 */
public interface CameraEventStore {

    void putMetadata(Map<String, EventType> metadata);

    void deleteKeys(List<String> keys);

    List<String> getKeys();

    void trimCache();



    Observable<List<CameraEvent>> observeEvents();

    List<Integer> getEventTypes();


    /** Fetches the events of these cameras from the cloud (all at first, later those since the last sync). */
    void fetchEvents(List<Long> cameraIds);

    boolean isLoadedForCameras(List<Long> eventIds);

    void removeEvent(long eventId);

    void flush();

    void setLocalEvents(List<CameraEvent> events);

    void addEvent(CameraEvent event);

    CameraEvent getEvent(long eventId);

    void clear();

    /**
     * timestamp is a long. getLastSync returns a Date.
     */
    void clearOlderThan(long timestamp);

    void updateEventLabel(long eventId, String label);

    Map<String, EventType> getMetadata();

    void addEvents(List<CameraEvent> events);



    Date getLastSync();

    long getLatestTimestamp();
}
