/*
 * Drives the doorbell setup wizard end to end under Robolectric against a CloudStub and a
 * CameraStub. openWizard starts both servers, seeds the cloud, writes the camera's HTTP base URL
 * into the server-config preferences and opens the wizard for a zone id. setUp then taps through
 * the hotspot, Wi-Fi list, password, name and added steps, and returns the camera the cloud
 * registered for the seeded MAC address. The two tests differ in the zone passed in (301 or -1)
 * and in what they check about the zone and about the HomeActivity intent that Continue starts.
 */
package com.norlenex.nubo.feature.setup.doorbell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norlenex.nubo.LaunchedApp;
import com.norlenex.nubo.R;
import com.norlenex.nubo.application.M2Application;
import com.norlenex.nubo.feature.home.view.HomeActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.config.ServerConfigStore;
import java.util.function.Consumer;

import camerastub.CameraStub;
import cloudstub.CloudStub;
import cloudstub.CloudState;
import doorbell.wizard.CameraNameFragment;
import doorbell.wizard.DeviceAddedFragment;
import doorbell.wizard.DeviceConnectedFragment;
import doorbell.wizard.HotspotResetFragment;
import doorbell.wizard.WifiListFragment;
import doorbell.wizard.WifiPasswordFragment;

/** Setting up a video doorbell: its hotspot, the Wi-Fi it should join, its name, and its registration at the cloud. */
@RunWith(RobolectricTestRunner.class)
public class DoorbellWizardActivityTest {

    /**
     * Set by openWizard; both fields stay null if a test fails before reaching it.
     */
    private LaunchedApp app;
    private CameraStub doorbell;

    @After
    public void stopTheStandIns() {
        // The null checks let teardown run even when openWizard failed part way, stopping only the
        // servers that were started.
        if (app != null) app.stop();
        if (doorbell != null) doorbell.stop();
    }

    @Test
    public void aDoorbellJoinsTheChosenWifiIsNamedAndAddedToTheZone() throws Exception {
        // The empty consumer keeps the cloud's seeded zones and cameras; 301 goes straight into
        // the wizard's intent.
        DoorbellWizardActivity wizard = openWizard(301, cloud -> { });
        CloudState.Camera added = setUp(wizard);
        assertNotNull(added);
        assertEquals("Front gate", added.name);
        assertEquals(301, added.zoneId);
        // The camera must reach the app's camera manager as well as the cloud's state.
        assertNotNull("the app knows the doorbell", M2Application.getCameraManager().getCamera(added.id));
        // Continue on the added step leaves the wizard; nextScreen returns the intent that click
        // started.
        wizard.findViewById(R.id.btn_continue).performClick();
        Intent home = app.nextScreen();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        // The default of -1 makes a missing extra fail the assertion instead of passing by chance.
        assertEquals("the doorbell's zone", 301, home.getLongExtra("ZONE_ID", -1));
        assertEquals("Home", home.getStringExtra("ZONE_NAME"));
    }

    @Test
    public void withNoZoneGivenTheFirstDoorbellGoesIntoTheZoneMadeForItAndContinueOpensItsHome() throws Exception {
        // An account with no zones and no cameras, started as the camera wizard from "No camera linked" starts it.
        DoorbellWizardActivity wizard = openWizard(-1, cloud -> {
            // Both lists are cleared before the app launches, so this account has neither cameras
            // nor zones from the start.
            cloud.state().cameras.clear();
            cloud.state().zones.clear();
        });
        CloudState.Camera added = setUp(wizard);
        assertNotNull(added);
        // The zone list was empty before setUp, so the single zone found here is the one made
        // during setup.
        assertEquals("one zone made", 1, app.cloud.state().zones.size());
        assertEquals(app.cloud.state().zones.get(0).id, added.zoneId);
        wizard.findViewById(R.id.btn_continue).performClick();
        Intent home = app.nextScreen();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        assertEquals("the zone made", added.zoneId, home.getLongExtra("ZONE_ID", -1));
    }

    /**
     * The CameraStub must be running before its URL is written, and the preference is written
     * before the activity is opened.
     */
    private DoorbellWizardActivity openWizard(long zoneId, Consumer<CloudStub> prepare) throws Exception {
        doorbell = CameraStub.start();
        app = LaunchedApp.launch(cloud -> {
            prepare.accept(cloud);
            // prepare runs first, so these two seeds apply in every test even after prepare
            // cleared the lists; setUp later looks the camera up by this same MAC.
            cloud.state().setPlan("Pro", 4, 30);
            cloud.state().unclaimedDevices.put("06:00:00:12:34:56", 31);
        });
        // commit() writes synchronously, so the address is stored before the next line opens the
        // wizard.
        app.app.getSharedPreferences(ServerConfigStore.PREFS_NAME, Context.MODE_PRIVATE).edit()
                .putString(DoorbellWizardActivity.KEY_DOORBELL_ADDRESS, doorbell.httpBaseUrl()).commit();
        return app.open(DoorbellWizardActivity.class, DoorbellWizardActivity.createIntent(app.app, zoneId));
    }

    /** By taps from the placement step to the added step; the doorbell the cloud then holds. */
    private CloudState.Camera setUp(DoorbellWizardActivity wizard) {
        wizard.findViewById(R.id.btn_continue).performClick();
        // await polls until the condition holds; each step's click only starts the change of
        // fragment.
        app.await("the hotspot step", () -> wizard.getCurrentFragment() instanceof HotspotResetFragment);
        // Play services' location-settings resolution reports back here.
        wizard.onActivityResult(HotspotResetFragment.REQUEST_RESOLUTION, Activity.RESULT_OK, null);
        // Only after the location-settings result does the wizard move on to the connected step.
        app.await("the doorbell reached over its hotspot", () -> wizard.getCurrentFragment() instanceof DeviceConnectedFragment);

        wizard.findViewById(R.id.btn_continue).performClick();
        // Both conditions are needed: the list fragment shows before its scan results fill the
        // RecyclerView.
        app.await("the scanned networks", () -> wizard.getCurrentFragment() instanceof WifiListFragment
                && ((RecyclerView) wizard.findViewById(R.id.recycler_wifi_list)).getChildCount() > 0);
        RecyclerView networks = wizard.findViewById(R.id.recycler_wifi_list);
        // The first row must be "Home", the network the test then picks.
        assertEquals("strongest first", "Home", ((TextView) networks.getChildAt(0).findViewById(R.id.text_name)).getText().toString());
        networks.getChildAt(0).performClick();
        app.await("the password step", () -> wizard.getCurrentFragment() instanceof WifiPasswordFragment);

        ((EditText) wizard.findViewById(R.id.edit_password)).setText("secret123");
        wizard.findViewById(R.id.btn_continue).performClick();
        app.await("the name step", () -> wizard.getCurrentFragment() instanceof CameraNameFragment);
        // By the time the name step shows, the camera stub must report that the doorbell joined
        // the Wi-Fi.
        assertTrue(doorbell.wifiJoined());

        EditText name = wizard.findViewById(R.id.edit_name);
        // A single letter is rejected: the error view shows and the wizard stays on the name step,
        // so the next attempt uses the same EditText.
        name.setText("D");
        wizard.findViewById(R.id.btn_continue).performClick();
        assertTrue("a one-letter name is refused", wizard.findViewById(R.id.text_error).isShown());
        name.setText("Front gate");
        wizard.findViewById(R.id.btn_continue).performClick();
        app.await("the added step", () -> wizard.getCurrentFragment() instanceof DeviceAddedFragment);

        // The loop keeps the last camera with the seeded MAC and returns null if none matched,
        // which both tests assert against.
        CloudState.Camera added = null;
        for (CloudState.Camera camera : app.cloud.state().cameras) {
            if ("06:00:00:12:34:56".equals(camera.macAddress)) added = camera;
        }
        return added;
    }
}
