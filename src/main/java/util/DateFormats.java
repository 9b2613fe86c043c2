package util;

import android.content.Context;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

/** The date formats the app shows and writes into the names of downloaded event files. */
public final class DateFormats {

    /** The 23-character timestamp that starts a downloaded event file's name. */
    public static final String EVENT_FILE_PATTERN = "yyyy-MM-dd HH.mm.ss.SSS";

    private DateFormats() {
    }

    /** Short date and time in the user's locale, e.g. for notifications. */
    public static DateFormat getDateTimeFormat(Context context) {
        Locale locale = context.getResources().getConfiguration().getLocales().get(0);
        return DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT, locale);
    }

    /** A new parser/formatter of the event file timestamp (SimpleDateFormat is not thread-safe). */
    public static DateFormat getEventDateFormat() {
        return new SimpleDateFormat(EVENT_FILE_PATTERN, Locale.US);
    }
}
