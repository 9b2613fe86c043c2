/*
 * Drives the zone home screen with Robolectric against a CloudStub server that each test starts
 * fresh in setup. HomeStart opens the home, and HomeStart.waitFor polls until camera rows, the
 * settings badge or the cards reflect the server's state. Tests that change that state write its
 * fields inside synchronized (cloud.state()), the same lock the polling conditions take when they
 * read it. Robolectric records started activities without running them, so each test reads the
 * next intent from the shadow and launches it with start.launch to chain the dashboard and home
 * screens by hand.
 */
package com.norlenex.nubo.feature.home.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norlenex.nubo.HomeStart;
import com.norlenex.nubo.LaunchedApp;
import com.norlenex.nubo.R;
import com.norlenex.nubo.application.M2Application;
import com.norlenex.nubo.feature.zones.activity.ZonesDashboardActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;


import cloudstub.CloudStub;

/** The zone home from the start: Splash logs in, the zones dashboard lists the zone, its card opens the home. */
@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    private CloudStub cloud;
    private HomeStart start;

    @Before
    public void startTheStandInAndLogIn() throws Exception {
        // A new server per test, so state changed by one test never reaches the next.
        cloud = CloudStub.start();
        start = new HomeStart(cloud);
    }

    @After
    public void closeTheScreensAndStopTheStandIn() {
        // Screens are closed first and the server is stopped only after them.
        start.close();
        cloud.stop();
    }

    @Test
    public void theZoneHomeShowsTheZonesCamerasWithNameStatusAndSnapshotAndItsNameLeadsToTheZones() throws Exception {
        // The seeded zone opened here is the one named "Home", as the back view's text shows.
        HomeActivity home = start.openHome();

        // Rows arrive after the screen's requests return, so the test waits for both before
        // asserting on either.
        HomeStart.waitFor("camera rows", () -> HomeStart.cameraRow(home, "Front door") != null && HomeStart.cameraRow(home, "Garden") != null);
        assertEquals("Home", ((TextView) home.findViewById(R.id.zone_back_view)).getText().toString());
        // Garden is offline in the seeded state, so its status layout shows the CloudCamOffline
        // text.
        assertEquals(View.VISIBLE, HomeStart.cameraRow(home, "Garden").findViewById(R.id.status_layout).getVisibility());
        assertEquals(home.getString(R.string.CloudCamOffline),
                ((TextView) HomeStart.cameraRow(home, "Garden").findViewById(R.id.status_text)).getText().toString());
        assertEquals(View.VISIBLE, HomeStart.cameraRow(home, "Front door").findViewById(R.id.play_button).getVisibility());
        // The snapshot is loaded separately from the row, so the test polls until the image view
        // holds a BitmapDrawable.
        HomeStart.waitFor("snapshot shown", () -> {
            ImageView snapshot = HomeStart.cameraRow(home, "Front door").findViewById(R.id.camera_snapshot);
            return snapshot.getDrawable() instanceof BitmapDrawable;
        });
        // The request log shows the snapshot came from camera 101, the id behind the "Front door"
        // row.
        assertTrue(cloud.state().requests.contains("GET /rest/v2.1/cameras/101/snapshot"));
        // With no firmware offered by the server, the settings tab must not be badged.
        assertFalse("no firmware offered", settingsTabBadged(home));

        home.findViewById(R.id.zone_back_view).performClick();
        // The click does not launch the dashboard; the shadow only records its intent, which is
        // checked here.
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(ZonesDashboardActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void enableCameraOnASwitchedOffCardTurnsItOnInItsPreviousMode() throws Exception {
        // Camera 102 is connected but in "private" mode, which the card shows as disabled;
        // previousMode is the mode that enabling should restore.
        synchronized (cloud.state()) {
            cloud.state().camera(102).connectionState = "connected";
            cloud.state().camera(102).previousMode = "silent";
            cloud.state().camera(102).mode = "private";
        }
        HomeActivity home = start.openHome();
        HomeStart.waitFor("switched off card", () -> HomeStart.cameraRow(home, "Garden") != null
                && HomeStart.cameraRow(home, "Garden").findViewById(R.id.text_enable_camera).getVisibility() == View.VISIBLE);
        assertEquals(home.getString(R.string.CameraIsDisabled),
                ((TextView) HomeStart.cameraRow(home, "Garden").findViewById(R.id.status_text)).getText().toString());

        HomeStart.cameraRow(home, "Garden").findViewById(R.id.text_enable_camera).performClick();

        // Enabling must send previousMode "silent" back as the mode, read under the state's lock.
        HomeStart.waitFor("camera on at the stand-in", () -> {
            synchronized (cloud.state()) {
                return "silent".equals(cloud.state().camera(102).mode);
            }
        });
        // Once the app sees the camera on, the enable link leaves the card.
        HomeStart.waitFor("card on", () -> HomeStart.cameraRow(home, "Garden") != null
                && HomeStart.cameraRow(home, "Garden").findViewById(R.id.text_enable_camera).getVisibility() != View.VISIBLE);
    }

    @Test
    public void aFirmwareUpgradeOfferedByTheCloudBadgesTheSettingsTab() throws Exception {
        // The offer is made before the home opens, so the screen's first load already sees it.
        cloud.state().offerFirmware(102, "1.0.0", "1.1.0");

        HomeActivity home = start.openHome();

        HomeStart.waitFor("settings tab badge", () -> settingsTabBadged(home));
    }

    @Test
    public void aRenameAndAZoneMoveMadeInTheCloudShowAfterARefresh() throws Exception {
        HomeActivity home = start.openHome();
        HomeStart.waitFor("camera rows", () -> HomeStart.cameraRow(home, "Front door") != null && HomeStart.cameraRow(home, "Garden") != null);

        // These changes happen after the home has loaded, so the screen only sees them once it
        // fetches again.
        long attic = cloud.state().addZone("Attic");
        cloud.state().renameCamera(101, "Porch");
        cloud.state().setConnectionState(101, "disconnected");
        synchronized (cloud.state()) {
            cloud.state().camera(102).zoneId = attic;
        }
        // Reloading the zones and deleting cameras 101 and 102 from the device cache make the app
        // fetch them again; blockingAwait waits for each delete to finish before polling.
        M2Application.getZoneRepository().reloadZones();
        M2Application.getDeviceCache().deleteDevice(101).blockingAwait();
        M2Application.getDeviceCache().deleteDevice(102).blockingAwait();

        // Camera 101 now shows as "Porch", and Garden has left this zone for Attic.
        HomeStart.waitFor("renamed camera", () -> HomeStart.cameraRow(home, "Porch") != null && HomeStart.cameraRow(home, "Garden") == null);
        assertEquals(home.getString(R.string.CloudCamOffline),
                ((TextView) HomeStart.cameraRow(home, "Porch").findViewById(R.id.status_text)).getText().toString());
        // Two zones means Home plus the new Attic, which holds exactly Garden.
        HomeStart.waitFor("zone move", () -> M2Application.getZoneRepository().getZones().size() == 2
                && M2Application.getCameraManager().getCamerasInZone(attic).size() == 1);
    }

    @Test
    public void aZoneMoveMadeInTheCloudShowsInTheZoneHomeOnceTheZonesDashboardHasFetchedTheZones() throws Exception {
        HomeActivity home = start.openHome();
        HomeStart.waitFor("camera rows", () -> HomeStart.cameraRow(home, "Front door") != null && HomeStart.cameraRow(home, "Garden") != null);
        long attic = cloud.state().addZone("Attic");
        synchronized (cloud.state()) {
            cloud.state().camera(102).zoneId = attic;
        }

        // Leaving the home starts the dashboard; the test launches it from that recorded intent.
        start.back(home);
        ZonesDashboardActivity zones = start.launch(ZonesDashboardActivity.class, HomeStart.nextScreen(home));
        // The wait ends only when the Home card no longer lists Garden, meaning the dashboard has
        // fetched the moved zones.
        HomeStart.waitFor("the move on the zone cards", () -> zoneCard(zones, "Attic") != null && zoneCard(zones, "Home") != null
                && !LaunchedApp.texts(zoneCard(zones, "Home")).contains("Garden"));

        HomeActivity homeZone = openZone(zones, "Home");
        HomeStart.waitFor("camera row", () -> HomeStart.cameraRow(homeZone, "Front door") != null);
        // Checked after Front door has appeared, so the absence is not just an unloaded list.
        assertNull(HomeStart.cameraRow(homeZone, "Garden"));
        start.back(homeZone);
        // A second dashboard is needed because the first was left when the Home zone opened.
        ZonesDashboardActivity zonesAgain = start.launch(ZonesDashboardActivity.class, HomeStart.nextScreen(homeZone));
        HomeStart.waitFor("zone card", () -> zoneCard(zonesAgain, "Attic") != null);
        HomeActivity atticZone = openZone(zonesAgain, "Attic");
        HomeStart.waitFor("moved camera row", () -> HomeStart.cameraRow(atticZone, "Garden") != null);
        assertNull(HomeStart.cameraRow(atticZone, "Front door"));
    }

    @Test
    public void theZoneOpenedAgainFromTheZonesThatItsNameLeadsToShowsItsCameras() throws Exception {
        HomeActivity home = start.openHome();
        // Here the back view is clicked directly rather than through start.back.
        home.findViewById(R.id.zone_back_view).performClick();
        ZonesDashboardActivity zones = start.launch(ZonesDashboardActivity.class, HomeStart.nextScreen(home));
        HomeStart.waitFor("zone card", () -> zoneCard(zones, "Home") != null);

        // Reopening the same zone from the dashboard must list both cameras again.
        HomeActivity again = openZone(zones, "Home");
        HomeStart.waitFor("camera rows", () -> HomeStart.cameraRow(again, "Front door") != null && HomeStart.cameraRow(again, "Garden") != null);
    }

    /**
     * Needs the card to be present; zoneCard returns null otherwise and the click would throw.
     */
    private HomeActivity openZone(ZonesDashboardActivity zones, String name) throws Exception {
        zoneCard(zones, name).findViewById(R.id.btn_goto_zone).performClick();
        return start.launch(HomeActivity.class, HomeStart.nextScreen(zones));
    }

    /** The zones dashboard's card with that zone name, or null. */
    private static View zoneCard(ZonesDashboardActivity zones, String name) {
        // Only the RecyclerView's attached children are scanned, so a card scrolled off screen is
        // not found and null is returned.
        RecyclerView list = zones.findViewById(R.id.recycler_view_zones_home);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView label = list.getChildAt(i).findViewById(R.id.label_zone_name);
            if (name.equals(label.getText().toString())) return list.getChildAt(i);
        }
        return null;
    }

    /**
     * The badge shows as the activated state of the settings tab's custom view; a tab with no
     * custom view counts as not badged.
     */
    private static boolean settingsTabBadged(HomeActivity home) {
        View tab = home.tabLayout.getTabAt(HomeActivity.TAB_SETTINGS).getCustomView();
        return tab != null && tab.isActivated();
    }
}
