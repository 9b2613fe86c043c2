package area;

/** A registered geofence area: a circle around a point, stored per zone under its geofence request id. */
public class Area {

    private final String id;
    private double latitude;
    private double longitude;
    private float radius;
    private final int transitions;
    private final long zoneId;

    public Area(String id, double latitude, double longitude, float radius, int transitions, long zoneId) {
        this.id = id;
        this.latitude = latitude;
        this.longitude = longitude;
        this.radius = radius;
        this.transitions = transitions;
        this.zoneId = zoneId;
    }

    /** The geofence request id the area is registered under. */
    public String getId() {
        return id;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    /** In metres. */
    public float getRadius() {
        return radius;
    }

    public void setRadius(float radius) {
        this.radius = radius;
    }

    /** The geofence transition types the area was registered with. */
    public int getTransitions() {
        return transitions;
    }

    public long getZoneId() {
        return zoneId;
    }

    @Override
    public String toString() {
        return "Area{id=" + id + ", lat=" + latitude + ", lng=" + longitude + ", radius=" + radius
                + ", transitions=" + transitions + ", zoneId=" + zoneId + "}";
    }
}
