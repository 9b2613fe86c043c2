/*
 * Removes, in place, each camera whose own name and zone name both lack the query. The query is
 * trimmed and lower-cased once, here.
 */
package zonefilter;

import com.norlenex.nubo.data.model.zone.Zone;

import java.util.Iterator;
import java.util.Locale;

import app.camera2.Camera;
import zonelist.ZoneListModel;

/** Keeps the cameras whose name, or whose zone's name, contains the query, ignoring case. */
public class SearchFilter implements ZonesFilter {
    private final String query;

    public SearchFilter(String query) {
        // A null or blank query becomes "", which every non-null name contains. Only cameras whose
        // own name is null and whose zone is missing or unnamed are then removed.
        this.query = query == null ? "" : query.trim().toLowerCase(Locale.getDefault());
    }

    @Override
    public ZoneListModel apply(ZoneListModel model) {
        Iterator<Camera> cameras = model.getCameras().iterator();
        while (cameras.hasNext()) {
            Camera camera = cameras.next();
            Zone zone = model.findZoneOf(camera);
            if (!contains(camera.getName()) && (zone == null || !contains(zone.getName()))) {
                cameras.remove();
            }
        }
        return model;
    }

    private boolean contains(String text) {
        return text != null && text.toLowerCase(Locale.getDefault()).contains(query);
    }
}
