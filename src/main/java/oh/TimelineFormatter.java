package oh;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/** Texts of the timeline screen that depend on the camera's time zone (an id such as "Europe/Amsterdam"). */
public final class TimelineFormatter {

    private TimelineFormatter() {
    }

    /** Whether the camera's zone has the same offset as the device's now (or the camera has none). */
    public static boolean isDeviceTimeZone(String timeZone) {
        if (timeZone == null || timeZone.isEmpty()) {
            return true;
        }
        long now = System.currentTimeMillis();
        return TimeZone.getTimeZone(timeZone).getOffset(now) == TimeZone.getDefault().getOffset(now);
    }

    /** The zone as shown next to camera times, e.g. "GMT+01:00 Europe/Amsterdam". */
    public static String formatTimeZone(String timeZone) {
        if (timeZone == null || timeZone.isEmpty()) {
            return "";
        }
        int minutes = TimeZone.getTimeZone(timeZone).getOffset(System.currentTimeMillis()) / 60000;
        return String.format(Locale.ROOT, "GMT%s%02d:%02d", minutes < 0 ? "-" : "+",
                Math.abs(minutes) / 60, Math.abs(minutes) % 60) + " " + timeZone;
    }

    /** A time of day in the camera's zone, e.g. "14:05:09". */
    public static String formatTime(String timeZone, long timestamp) {
        SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
        if (timeZone != null && !timeZone.isEmpty()) {
            format.setTimeZone(TimeZone.getTimeZone(timeZone));
        }
        return format.format(new Date(timestamp));
    }
}
