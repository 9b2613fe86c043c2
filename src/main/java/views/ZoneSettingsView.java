package views;

import com.norlenex.nubo.data.model.zone.Zone;

import java.util.List;

/** The move-camera-to-zone screen as its presenter sees it. */
public interface ZoneSettingsView {

    void onZonesLoaded(List<Zone> zones);

    void onCurrentZoneLoaded(Zone zone);

    void hideSwitchingDialog();

    void showSwitchError();
}
