package clock;

import timing.TimeWindow;

/** Makes points in time from the device clock. */
public final class TimeFactory {

    private TimeFactory() {
    }

    /** The current time. */
    public static TimeWindow now() {
        return new TimeWindow(System.currentTimeMillis());
    }
}
