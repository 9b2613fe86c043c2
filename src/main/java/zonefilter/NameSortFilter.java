/*
 * Sorts the model's camera list in place, treating null names as empty so they sort first.
 * applyFilter passes a copy.
 */
package zonefilter;

import java.util.Collections;

import zonelist.ZoneListModel;

/** Orders the cameras by name, ignoring case. */
public class NameSortFilter implements ZonesFilter {
    @Override
    public ZoneListModel apply(ZoneListModel model) {
        Collections.sort(model.getCameras(), (a, b) -> String.CASE_INSENSITIVE_ORDER.compare(
                a.getName() == null ? "" : a.getName(), b.getName() == null ? "" : b.getName()));
        return model;
    }
}
