package wp;

import app.timeline2.TimelineModel;

/** Gets the timeline of a camera each time its events or recordings change. */
public interface TimelineDataListener {

    void onTimelineDataLoaded(TimelineModel model);
}
