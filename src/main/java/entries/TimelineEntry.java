package entries;

import java.util.Date;

/** An entry of the timeline's day and month lists: its date and the label shown for it. */
public interface TimelineEntry {

    Object getData();

    Date getStartTime();

    String getText();
}
