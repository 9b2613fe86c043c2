/*
 * Mutable holder for one camera's geofencing settings. Only the camera id is fixed after
 * construction; every other field has a setter.
 */
package areamode;

/**
 * A camera's geofencing settings: the arm modes (ArmMode ordinals) to apply when the user comes home
 * or goes away, and whether geofencing and its notifications are on, for the zone the camera is in.
 */
public class CameraModeEntity {

    private final long cameraId;
    /**
     * Home and away modes are plain ints, and nothing here checks that they fall within the
     * ArmMode ordinals.
     */
    private int homeMode;
    private int awayMode;
    private boolean geofenceEnabled;
    private boolean notificationsEnabled;
    /**
     * Unlike cameraId, this can change, so the same record can be moved to another zone.
     */
    private long zoneId;

    /**
     * Argument order matters: home comes before away, and geofence before notifications. Swapping
     * two arguments of the same type still compiles without any warning.
     */
    public CameraModeEntity(long cameraId, int homeMode, int awayMode, boolean geofenceEnabled,
                            boolean notificationsEnabled, long zoneId) {
        this.cameraId = cameraId;
        this.homeMode = homeMode;
        this.awayMode = awayMode;
        this.geofenceEnabled = geofenceEnabled;
        this.notificationsEnabled = notificationsEnabled;
        this.zoneId = zoneId;
    }

    public long getCameraId() {
        return cameraId;
    }

    public int getHomeMode() {
        return homeMode;
    }

    public void setHomeMode(int homeMode) {
        this.homeMode = homeMode;
    }

    public int getAwayMode() {
        return awayMode;
    }

    public void setAwayMode(int awayMode) {
        this.awayMode = awayMode;
    }

    public boolean isGeofenceEnabled() {
        return geofenceEnabled;
    }

    public void setGeofenceEnabled(boolean geofenceEnabled) {
        this.geofenceEnabled = geofenceEnabled;
    }

    public boolean isNotificationsEnabled() {
        return notificationsEnabled;
    }

    public void setNotificationsEnabled(boolean notificationsEnabled) {
        this.notificationsEnabled = notificationsEnabled;
    }

    public long getZoneId() {
        return zoneId;
    }

    public void setZoneId(long zoneId) {
        this.zoneId = zoneId;
    }

    @Override
    public String toString() {
        // Prints all six fields in declaration order.
        return "CameraModeEntity{cameraId=" + cameraId + ", homeMode=" + homeMode + ", awayMode=" + awayMode
                + ", geofenceEnabled=" + geofenceEnabled + ", notificationsEnabled=" + notificationsEnabled
                + ", zoneId=" + zoneId + "}";
    }
}
