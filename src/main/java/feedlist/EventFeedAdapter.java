package feedlist;

import com.norlenex.nubo.data.model.events.CameraEvent;

import java.util.List;

import filters.EventFilter;
import filters.SearchFilter;

/** The activity feed's list: its events, filter and search, and the state it shows. */
public interface EventFeedAdapter {
    void setFilter(EventFilter filter);

    void setEvents(List<CameraEvent> events);

    CameraEvent getEvent(int position);

    void removeEvent(long eventId);

    void updateProgress(long eventId);

    void applySearch(SearchFilter search);

    void clearSearch();

    void showEvents();

    void showEmptyState();

    void showOffline();

    void showServerDown();
}
