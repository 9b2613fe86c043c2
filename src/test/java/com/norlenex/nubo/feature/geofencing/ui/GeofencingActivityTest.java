/*
 * Walks GeofencingActivity for zone 301 and camera 101 through the whole life of an area in one
 * test. The steps are: setting the area through the map fragment, using the geofencing switch and
 * the home and away radios, reopening to read them back, and removing the area. Setup grants
 * location permissions and empties the PlayServicesGeofencing registry, so its size counts only
 * this test's areas. Teardown deletes the zone's area and both cameras' mode rows. Each step is
 * checked against the screen, the GeofenceAreaManager databases and the registry.
 */
package com.norlenex.nubo.feature.geofencing.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioButton;

import com.google.android.gms.maps.model.LatLng;
import com.norlenex.nubo.LaunchedApp;
import com.norlenex.nubo.R;
import com.norlenex.nubo.application.M2Application;
import com.norlenex.nubo.feature.common.button.settings.SettingsButton;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import app.camera.GeofenceAreaManager;
import app.camera2.Camera;
import app.setarea.GeofencingSettingsFragment;
import app.setarea.SetAreaFragment;
import area.Area;
import playservicesstub.PlayServicesGeofencing;

/** Job: setting a zone's area, switching geofencing, picking home and away modes and removing the area, all kept and read back. */
@RunWith(RobolectricTestRunner.class)
public class GeofencingActivityTest {

    private LaunchedApp launched;
    private GeofenceAreaManager areas;

    @Before
    public void launch() throws Exception {
        launched = LaunchedApp.launch(cloud -> { });
        shadowOf(launched.app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        areas = (GeofenceAreaManager) M2Application.getDeviceRepository();
        // The registry is a static list, so clearing it keeps areas from earlier tests out of the
        // size checks.
        PlayServicesGeofencing.registered.clear();
    }

    @After
    public void removeWhatWasKeptAndStop() {
        Area area = areas.areaDatabase.registeredAreaDao().findByZoneId(301);
        if (area != null) areas.areaDatabase.registeredAreaDao().delete(area);
        areas.cameraModeDatabase.cameraAreaModeDao().deleteByCameraId(101);
        areas.cameraModeDatabase.cameraAreaModeDao().deleteByCameraId(102);
        launched.stop();
    }

    @Test
    public void anAreaItsModesAndTheSwitchAreKeptAndReadBackUntilTheAreaIsRemoved() {
        GeofencingActivity screen = open();
        GeofencingSettingsFragment settings = (GeofencingSettingsFragment) screen.getCurrentFragment();
        String setAnArea = launched.app.getString(R.string.SetAreaForThisZone);
        // With no area, the area button is shown with the SetAreaForThisZone title and the switch
        // is hidden.
        launched.await("no area yet", () -> settings.binding.areaButton.getRoot().getVisibility() == View.VISIBLE
                && setAnArea.equals(settings.binding.areaButton.title.getText().toString()));
        assertEquals(View.GONE, settings.binding.geofencingSwitch.getVisibility());

        // set an area: the map screen; saving what the map frames (its centre, a 150 m radius)
        settings.binding.areaButton.getRoot().performClick();
        launched.await("the map screen", () -> screen.getCurrentFragment() instanceof SetAreaFragment);
        SetAreaFragment setArea = (SetAreaFragment) screen.getCurrentFragment();
        // Reached with no area saved, the map fragment is in create mode.
        assertTrue(setArea.createNewArea);
        // Rather than driving the map, the test saves zone 301's location and chains
        // createAreaCompletable, then calls onSaveSuccess itself.
        setArea.areaRepository.saveLocation(301, new LatLng(52.3702, 4.8952), 150f)
                .flatMapCompletable(name -> setArea.createAreaCompletable()).blockingAwait();
        setArea.onSaveSuccess();
        // Exactly one geofence is registered, and its radius matches 150 to within 0.01.
        assertEquals(1, PlayServicesGeofencing.registered.size());
        assertEquals(150f, PlayServicesGeofencing.registered.get(0).getRadius(), 0.01f);

        // back on the settings: geofencing on for the camera; pick home and away modes, then switch it off
        GeofencingSettingsFragment configured = settingsOf(screen);
        launched.await("the configured area", () -> configured.binding.removeAreaButton.getVisibility() == View.VISIBLE);
        // A newly saved area starts with geofencing on for the camera.
        assertTrue(configured.binding.geofencingSwitch.isSwitchChecked());
        configured.binding.getRoot().findViewById(R.id.radio_home_armed).performClick();
        configured.binding.getRoot().findViewById(R.id.radio_away_disarmed).performClick();
        // Picking home Armed and away Disarmed: loadDevice returns the home choice and loadConfig
        // the away choice.
        launched.await("the modes kept", () -> areas.loadDevice(101).blockingGet() == Camera.ArmMode.Armed
                && areas.loadConfig(101).blockingGet() == Camera.ArmMode.Disarmed);
        switchOf(configured.binding.geofencingSwitch).setChecked(false);
        // Switching off hides the home mode group and stores geofencing as disabled.
        launched.await("geofencing off", () -> configured.binding.homeModeGroup.getVisibility() == View.GONE);
        assertFalse(areas.isGeofencingEnabled(101).blockingGet());

        // reopened: read back off; switched on, the modes picked before
        GeofencingActivity again = open();
        GeofencingSettingsFragment reopened = settingsOf(again);
        launched.await("the switch read back", () -> reopened.binding.geofencingSwitch.getVisibility() == View.VISIBLE);
        assertFalse(reopened.binding.geofencingSwitch.isSwitchChecked());
        switchOf(reopened.binding.geofencingSwitch).setChecked(true);
        // Switching back on shows the radios again with the earlier choices.
        launched.await("the modes read back", () -> checked(reopened, R.id.radio_home_armed) && checked(reopened, R.id.radio_away_disarmed));

        // remove the area: gone from Play services and the database, and after reopening
        reopened.binding.removeAreaButton.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Confirming removal hides the switch, deletes the area row and empties the registry.
        launched.await("the area removed", () -> reopened.binding.geofencingSwitch.getVisibility() == View.GONE);
        assertNull(areas.areaDatabase.registeredAreaDao().findByZoneId(301));
        assertTrue(PlayServicesGeofencing.registered.isEmpty());
        GeofencingSettingsFragment last = settingsOf(open());
        launched.await("no area after reopening", () -> last.binding.areaButton.getRoot().getVisibility() == View.VISIBLE
                && last.binding.geofencingSwitch.getVisibility() == View.GONE);
    }

    private GeofencingActivity open() {
        // setup brings the activity to resumed for the same zone and camera that the teardown
        // cleans up.
        return Robolectric.buildActivity(GeofencingActivity.class,
                GeofencingActivity.createIntent(launched.app, 301, 101)).setup().get();
    }

    private GeofencingSettingsFragment settingsOf(GeofencingActivity screen) {
        // The settings fragment may only appear after a fragment swap, so it is awaited before the
        // cast.
        launched.await("the settings", () -> screen.getCurrentFragment() instanceof GeofencingSettingsFragment);
        return (GeofencingSettingsFragment) screen.getCurrentFragment();
    }

    private static boolean checked(GeofencingSettingsFragment settings, int radio) {
        return ((RadioButton) settings.binding.getRoot().findViewById(radio)).isChecked();
    }

    private static CompoundButton switchOf(SettingsButton row) {
        // Searches only the row's direct children and returns the first CompoundButton; a row with
        // none fails with an AssertionError.
        for (int i = 0; i < row.getChildCount(); i++) {
            if (row.getChildAt(i) instanceof CompoundButton) return (CompoundButton) row.getChildAt(i);
        }
        throw new AssertionError("no switch in the row");
    }
}
