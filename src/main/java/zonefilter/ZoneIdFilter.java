package zonefilter;

import com.norlenex.nubo.data.model.zone.Zone;

import java.util.Iterator;

import app.camera2.Camera;
import zonelist.ZoneListModel;

/** Leaves out the cameras already in the given zone; a zone id of -1 (a new zone) leaves out none. */
public class ZoneIdFilter implements ZonesFilter {
    private final long zoneId;

    public ZoneIdFilter(long zoneId) {
        this.zoneId = zoneId;
    }

    @Override
    public ZoneListModel apply(ZoneListModel model) {
        Iterator<Camera> cameras = model.getCameras().iterator();
        while (cameras.hasNext()) {
            Zone zone = model.findZoneOf(cameras.next());
            if (zone != null && zone.getId() == zoneId) {
                cameras.remove();
            }
        }
        return model;
    }
}
