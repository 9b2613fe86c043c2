/*
 * Opens HomeActivity on the settings tab of zone 301 and finds its ZoneSettingsFragment once that
 * fragment has a view. A premium user then tries an invalid name and a valid one, and the test
 * checks the name the cloud holds after each. Clicking a camera row must open that camera's
 * settings, and clicking the add row must open the new-camera screen for the zone. After tears
 * down both the home screen and the app.
 */
package app.zone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.inputmethod.EditorInfo;

import androidx.fragment.app.Fragment;

import com.norlenex.nubo.LaunchedApp;
import com.norlenex.nubo.feature.camerasettings.CameraSettingsActivity;
import com.norlenex.nubo.feature.home.view.HomeActivity;
import com.norlenex.nubo.feature.zonesettings.ZoneSettingNewCameraActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import rights.UserRights;

/** The zone's settings tab: its name, renamed at the cloud; its cameras; and the row that adds one. */
@RunWith(RobolectricTestRunner.class)
public class ZoneSettingsFragmentTest {

    private LaunchedApp app;
    /**
     * Kept so After can destroy the home screen.
     */
    private ActivityController<HomeActivity> homeScreen;

    /** Also destroys the home, whose tab fragments every HomeActivity shares, so a later test's home can take them. */
    @After
    public void stopTheStandIn() {
        // The null checks cover a test that failed before assigning these fields.
        if (homeScreen != null) homeScreen.pause().stop().destroy();
        if (app != null) app.stop();
    }

    @Test
    public void aPremiumUserRenamesTheZoneOpensACamerasSettingsAndAddCamera() throws Exception {
        // The account gets the PREMIUM right before launch, so the rights load with it.
        app = LaunchedApp.launch(cloud -> cloud.state().account.rights.add(UserRights.PREMIUM));
        ZoneSettingsFragment settings = settingsTabOfZone301();
        app.await("the zone name", () -> "Home".contentEquals(settings.binding.zoneNameInput.getText()));
        // Three children: the zone's two cameras, followed by the add row.
        app.await("the zone's cameras and the add row", () -> settings.binding.cameraList.getChildCount() == 3);

        // A name containing '!' must be refused. The input layout shows an error and the cloud
        // keeps Home.
        settings.binding.zoneNameInput.setText("Cabin!");
        // Sends the DONE action as the keyboard would, which submits the name.
        settings.binding.zoneNameInput.onEditorAction(EditorInfo.IME_ACTION_DONE);
        app.await("the name error", () -> settings.binding.zoneNameLayout.getError() != null);
        assertEquals("Home", app.cloud.state().zone(301).name);

        settings.binding.zoneNameInput.setText("Cabin");
        settings.binding.zoneNameInput.onEditorAction(EditorInfo.IME_ACTION_DONE);
        app.await("the rename at the cloud", () -> "Cabin".equals(app.cloud.state().zone(301).name));

        // The first row is camera 101, and it opens that camera's settings from the hosting
        // activity.
        settings.binding.cameraList.getChildAt(0).performClick();
        Intent camera = app.nextStarted(settings.requireActivity());
        assertEquals(CameraSettingsActivity.class.getName(), camera.getComponent().getClassName());
        assertEquals(101, camera.getLongExtra("CAMERA_ID", -1));

        // The add row at index 2 opens the new-camera screen for this zone.
        settings.binding.cameraList.getChildAt(2).performClick();
        Intent add = app.nextScreen();
        assertEquals(ZoneSettingNewCameraActivity.class.getName(), add.getComponent().getClassName());
        assertEquals(301, add.getLongExtra("ZONE_ID", -1));
    }

    private ZoneSettingsFragment settingsTabOfZone301() {
        homeScreen = Robolectric.buildActivity(HomeActivity.class,
                HomeActivity.createIntentWithZone(app.app, HomeActivity.TAB_SETTINGS, 301, "Home")).setup();
        HomeActivity home = homeScreen.get();
        // A one-element array lets the lambda below store the fragment it finds.
        ZoneSettingsFragment[] found = new ZoneSettingsFragment[1];
        app.await("the settings tab", () -> {
            for (Fragment fragment : home.getSupportFragmentManager().getFragments()) {
                if (fragment instanceof ZoneSettingsFragment && fragment.getView() != null) found[0] = (ZoneSettingsFragment) fragment;
            }
            return found[0] != null;
        });
        assertNotNull(found[0]);
        // Clears the intents started while the tab loaded, so later reads see only those from the
        // test's own clicks.
        shadowOf(app.app).clearNextStartedActivities();
        return found[0];
    }
}
