package timing;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** A point in time (epoch milliseconds) that can be moved and formatted for the server. */
public final class TimeWindow {

    public final long timeMillis;

    public TimeWindow(long timeMillis) {
        this.timeMillis = timeMillis;
    }

    /** This time moved by millis. */
    public TimeWindow plus(long millis) {
        return new TimeWindow(timeMillis + millis);
    }

    /** This time in the device's time zone, in the SimpleDateFormat pattern given. */
    public String format(String pattern) {
        return new SimpleDateFormat(pattern, Locale.US).format(new Date(timeMillis));
    }
}
