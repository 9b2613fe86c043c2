package zonefilter;

import zonelist.ZoneListModel;

/** One step of filtering or ordering the zone wizard's camera list. */
public interface ZonesFilter {
    /** Filters the given copy of the model and returns it. */
    ZoneListModel apply(ZoneListModel model);
}
