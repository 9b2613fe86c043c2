package app.listeners;

import com.norlenex.nubo.data.model.zone.Zone;

public interface ZoneUpdateListener {
    /**
     * Called with the changed Zone. ListenerHub keeps only one listener.
     */
    void onZoneUpdated(Zone zone);
}
