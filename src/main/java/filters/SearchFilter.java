/*
 * Accepts an event when any of four of its texts, lowercased in the default locale, contains the
 * query as a substring.
 */
package filters;

import com.norlenex.nubo.data.model.events.CameraEvent;

import java.text.DateFormat;
import java.util.Locale;

/** The feed search: events whose camera name, event type, title or date contains the query. */
public class SearchFilter implements EventFilter {
    private final String query;

    public SearchFilter(String query) {
        // A blank query becomes empty, so every event with any non-null text passes; a null query
        // throws here.
        this.query = query.trim().toLowerCase(Locale.getDefault());
    }

    @Override
    public boolean accept(CameraEvent event) {
        // The date is matched as the default locale's medium date text.
        return contains(event.cameraName)
                || contains(event.getEventType())
                || contains(event.getTitle())
                || contains(DateFormat.getDateInstance(DateFormat.MEDIUM).format(event.getDate()));
    }

    private boolean contains(String text) {
        return text != null && text.toLowerCase(Locale.getDefault()).contains(query);
    }
}
