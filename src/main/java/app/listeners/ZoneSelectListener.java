package app.listeners;

import com.norlenex.nubo.data.model.zone.Zone;

public interface ZoneSelectListener {
    /**
     * Called with the chosen Zone. ListenerHub keeps only one listener.
     */
    void onZoneSelected(Zone zone);
}
