package dashboard;

import com.norlenex.nubo.data.model.zone.Zone;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import app.camera2.Camera;

/**
 * The zones dashboard's data: the zones in order and, for each zone, the known cameras among its
 * camera ids. A search keeps the zones whose name matches, and for the others only the cameras
 * whose name matches.
 */
public class ZoneDashboardModel implements Cloneable {
    private final List<Zone> zones;
    private final Map<Long, List<Camera>> camerasByZone;

    public ZoneDashboardModel(List<Zone> zones) {
        this(zones, Collections.emptyList());
    }

    public ZoneDashboardModel(List<Zone> zones, List<Camera> cameras) {
        Map<Long, Camera> camerasById = new HashMap<>();
        for (Camera camera : cameras) {
            camerasById.put(camera.getId(), camera);
        }
        this.zones = new ArrayList<>(zones);
        this.camerasByZone = new HashMap<>();
        for (Zone zone : zones) {
            List<Camera> zoneCameras = new ArrayList<>();
            for (Long cameraId : zone.getCameraIds()) {
                Camera camera = camerasById.get(cameraId);
                if (camera != null) {
                    zoneCameras.add(camera);
                }
            }
            camerasByZone.put(zone.getId(), zoneCameras);
        }
    }

    private ZoneDashboardModel(List<Zone> zones, Map<Long, List<Camera>> camerasByZone) {
        this.zones = zones;
        this.camerasByZone = camerasByZone;
    }

    public List<Zone> getZones() {
        return zones;
    }

    /** The known cameras of the zone, in the zone's order; empty for an unknown zone. */
    public List<Camera> getZoneCameras(Long zoneId) {
        List<Camera> cameras = camerasByZone.get(zoneId);
        return cameras != null ? cameras : Collections.emptyList();
    }

    /** How many device ids the zone holds, known cameras or not. */
    public int getZoneDeviceCount(Long zoneId) {
        for (Zone zone : zones) {
            if (zone.getId().equals(zoneId)) {
                return zone.getCameraIds().size();
            }
        }
        return 0;
    }

    /** Zones or cameras whose name contains the query, ignoring case; an empty query keeps all. */
    public ZoneDashboardModel filter(String query) {
        if (query == null || query.trim().isEmpty()) {
            return clone();
        }
        String needle = query.trim().toLowerCase(Locale.ROOT);
        List<Zone> matchingZones = new ArrayList<>();
        Map<Long, List<Camera>> matchingCameras = new HashMap<>();
        for (Zone zone : zones) {
            List<Camera> cameras = getZoneCameras(zone.getId());
            if (contains(zone.getName(), needle)) {
                matchingZones.add(zone);
                matchingCameras.put(zone.getId(), new ArrayList<>(cameras));
                continue;
            }
            List<Camera> found = new ArrayList<>();
            for (Camera camera : cameras) {
                if (contains(camera.getName(), needle)) {
                    found.add(camera);
                }
            }
            if (!found.isEmpty()) {
                matchingZones.add(zone);
                matchingCameras.put(zone.getId(), found);
            }
        }
        return new ZoneDashboardModel(matchingZones, matchingCameras);
    }

    private static boolean contains(String name, String needle) {
        return name != null && name.toLowerCase(Locale.ROOT).contains(needle);
    }

    @Override
    public ZoneDashboardModel clone() {
        Map<Long, List<Camera>> cameras = new HashMap<>();
        for (Map.Entry<Long, List<Camera>> entry : camerasByZone.entrySet()) {
            cameras.put(entry.getKey(), new ArrayList<>(entry.getValue()));
        }
        return new ZoneDashboardModel(new ArrayList<>(zones), cameras);
    }
}
