package zonelist;

import com.norlenex.nubo.data.model.zone.Zone;

import java.util.ArrayList;
import java.util.List;

import app.camera2.Camera;
import zonefilter.ZonesFilter;

/**
 * The zone wizard's camera list: the user's zones and the cameras to choose from. Zone and camera
 * updates are written into one model; filters give filtered copies.
 */
public class ZoneListModel implements Cloneable {
    private final List<Zone> zones;
    private final List<Camera> cameras;

    public ZoneListModel() {
        this(new ArrayList<>(), new ArrayList<>());
    }

    public ZoneListModel(List<Zone> zones, List<Camera> cameras) {
        this.zones = zones;
        this.cameras = cameras;
    }

    public synchronized ZoneListModel withZones(List<Zone> newZones) {
        zones.clear();
        zones.addAll(newZones);
        return this;
    }

    public synchronized ZoneListModel withCameras(List<Camera> newCameras) {
        cameras.clear();
        cameras.addAll(newCameras);
        return this;
    }

    public List<Zone> getZones() {
        return zones;
    }

    public List<Camera> getCameras() {
        return cameras;
    }

    /** The zone that holds the camera, or null. */
    public Zone findZoneOf(Camera camera) {
        for (Zone zone : zones) {
            if (zone.getCameraIds().contains(camera.getId())) {
                return zone;
            }
        }
        return null;
    }

    public ZoneListModel applyFilter(ZonesFilter filter) {
        return filter.apply(clone());
    }

    @Override
    public synchronized ZoneListModel clone() {
        return new ZoneListModel(new ArrayList<>(zones), new ArrayList<>(cameras));
    }
}
