/*
 * The tests add cloud cameras through WizardCameraActivity's fragments against a launched app and
 * its cloud server. In one test a CameraStub also answers the camera search. openModeList opens
 * the wizard from zone 301 and picks a mode, and openWizardAndEnterName goes on through the name
 * step to the MAC step. Each wait is on the class of the current fragment, and results are read
 * back from the cloud state under its lock. shownTexts collects every visible text so an error
 * message can be found anywhere on screen.
 */
package com.norlenex.nubo.feature.setup.cloud_camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.norlenex.nubo.LaunchedApp;
import com.norlenex.nubo.R;
import com.norlenex.nubo.feature.home.view.HomeActivity;
import com.norlenex.nubo.feature.zonesettings.ZoneSettingNewCameraActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import camera.wizard.CameraAddedFragment;
import camerasearch.BitSourceCursor;
import camerastub.CameraStub;
import com.zenvalin.mobile_sdk.sniffer.CameraSniffer;
import camera.wizard.CameraNameFragment;
import cloudstub.CloudState;
import wizardsteps.AddressFragment;
import wizardsteps.ConnectionFragment;
import wizardsteps.ErrorFragment;
import wizardsteps.InstructionsFragment;
import wizardsteps.MacInputFragment;

/** Adding a cloud camera by its MAC address from a zone, against the cloud stand-in. */
@RunWith(RobolectricTestRunner.class)
public class WizardCameraActivityTest {

    private LaunchedApp app;

    @After
    public void stopTheStandIn() {
        if (app != null) app.stop();
    }

    @Test
    public void aCameraAddedByItsMacIsRegisteredNamedAndItsZoneOpens() throws Exception {
        app = LaunchedApp.launch(cloud -> cloud.state().setPlan("Pro", 4, 30));
        WizardCameraActivity wizard = openWizardAndEnterName("Garden");

        // Entered with dashes; the cloud record below is found with colons, so the app changes the
        // separator before sending.
        enterMac(wizard, "02-00-00-00-01-03");
        app.await("the added step", () -> wizard.getCurrentFragment() instanceof CameraAddedFragment);

        CloudState.Camera added = cameraWithMac("02:00:00:00:01:03");
        assertEquals("Garden", added.name);
        // 301 is the zone that openModeList opened the wizard from.
        assertEquals(301, added.zoneId);
        wizard.findViewById(R.id.added_confirm).performClick();
        Intent home = app.nextScreen();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        // The default of -1 makes a missing extra fail instead of passing.
        assertEquals(301, home.getLongExtra("ZONE_ID", -1));
    }

    @Test
    public void aMalformedMacStaysLocalAndAnUnknownOneIsRefusedWithTheMappedMessage() throws Exception {
        app = LaunchedApp.launch(cloud -> cloud.state().setPlan("Basic", 3, 7));
        WizardCameraActivity wizard = openWizardAndEnterName("Shed");

        // Once openWizardAndEnterName returns, the MAC step is the current fragment.
        MacInputFragment macStep = (MacInputFragment) wizard.getCurrentFragment();
        ((EditText) macStep.getView().findViewById(R.id.et_camera_mac)).setText("02:00:00:00:01");
        macStep.getView().findViewById(R.id.button_next).performClick();
        // Five groups are rejected on the screen, shown by the error label, with no step change.
        assertTrue("a short MAC is not sent", macStep.getView().findViewById(R.id.label_camera_mac_error).isShown());

        // A well-formed MAC that the cloud does not know.
        enterMac(wizard, "0A:0B:0C:0D:0E:0F");
        app.await("the error step", () -> wizard.getCurrentFragment() instanceof ErrorFragment);
        // The cloud's refusal is shown as the app's generic camera-search error text.
        assertTrue(shownTexts(wizard).contains(wizard.getString(R.string.CameraSnifferenterCameraIperrorgeneric)));
        // The cloud still holds exactly two cameras after both attempts, so neither one added a
        // camera.
        assertEquals(2, app.cloud.state().cameras.size());
    }

    @Test
    public void aCameraTheLanSearchFindsOrOneAtTheEnteredAddressIsAddedAndNamed() throws Exception {
        app = LaunchedApp.launch(cloud -> cloud.state().setPlan("Pro", 4, 30));
        // The finally block stops this camera even when an assertion fails; app is stopped
        // separately in @After.
        CameraStub camera = CameraStub.start();
        try {
            camera.macAddress = "02:00:00:00:01:03";
            // The camera's port is saved before the wizard opens so the search uses it.
            app.app.getSharedPreferences(CameraSniffer.PREFS_NAME, Context.MODE_PRIVATE).edit()
                    .putString(CameraSniffer.KEY_CAMERA_PORT, String.valueOf(camera.port())).apply();
            WizardCameraActivity wizard = openModeList(R.id.container_cloud);
            // The search ends by showing the manual setup button on the BitSourceCursor step.
            app.await("the end of the LAN search", () -> wizard.getCurrentFragment() instanceof BitSourceCursor
                    && wizard.findViewById(R.id.button_manual_setup).isShown());
            wizard.findViewById(R.id.button_manual_setup).performClick();
            app.await("the connection step", () -> wizard.getCurrentFragment() instanceof ConnectionFragment);
            wizard.findViewById(R.id.button_enter_address).performClick();
            app.await("the address step", () -> wizard.getCurrentFragment() instanceof AddressFragment);
            ((EditText) wizard.findViewById(R.id.et_camera_ip)).setText("127.0.0.1");
            ((EditText) wizard.findViewById(R.id.et_camera_mac)).setText("02:00:00:00:01:03");
            // Searching at the typed address and MAC reaches the camera and leads to naming.
            wizard.findViewById(R.id.button_search_camera).performClick();
            app.await("the name step", () -> wizard.getCurrentFragment() instanceof CameraNameFragment);
            ((EditText) wizard.findViewById(R.id.et_camera_name)).setText("Porch");
            wizard.findViewById(R.id.name_confirm).performClick();
            app.await("the added step", () -> wizard.getCurrentFragment() instanceof CameraAddedFragment);
            // The first camera was added under the name given on the manual path.
            assertEquals("Porch", cameraWithMac("02:00:00:00:01:03").name);

            // The search now reaches the camera (on this machine, at the search address and port of the settings).
            camera.macAddress = "02:00:00:00:01:04";
            // With the search address and port set to the camera, the second run finds it on its
            // own.
            app.app.getSharedPreferences(CameraSniffer.PREFS_NAME, Context.MODE_PRIVATE).edit()
                    .putString(BitSourceCursor.KEY_SEARCH_ADDRESS, "127.0.0.1")
                    .putString(BitSourceCursor.KEY_SEARCH_PORT, String.valueOf(camera.searchPort())).apply();
            WizardCameraActivity again = openModeList(R.id.container_cloud);
            // The found camera goes straight to naming, skipping the connection and address steps.
            app.await("the name step for the camera found", () -> again.getCurrentFragment() instanceof CameraNameFragment);
            ((EditText) again.findViewById(R.id.et_camera_name)).setText("Attic");
            again.findViewById(R.id.name_confirm).performClick();
            app.await("the added step", () -> again.getCurrentFragment() instanceof CameraAddedFragment);
            assertEquals("Attic", cameraWithMac("02:00:00:00:01:04").name);
        } finally {
            camera.stop();
        }
    }

    /** From the zone's "add camera" screen: the slot check, the mode list, then that mode's instructions. */
    private WizardCameraActivity openModeList(int mode) {
        ZoneSettingNewCameraActivity screen = app.open(ZoneSettingNewCameraActivity.class,
                ZoneSettingNewCameraActivity.newIntent(app.app, 301, "Home"));
        screen.binding.cameraButton.performClick();
        WizardCameraActivity wizard = app.open(WizardCameraActivity.class, app.nextScreen());
        app.await("the mode list", () -> wizard.getCurrentFragment() instanceof AddCameraModeFragment);
        // All three modes (cloud, Nubo, MAC) are offered.
        assertTrue(wizard.findViewById(R.id.container_cloud).isShown());
        assertTrue(wizard.findViewById(R.id.container_nubo).isShown());
        assertTrue(wizard.findViewById(R.id.container_mac).isShown());
        wizard.findViewById(mode).performClick();
        app.await("the instructions", () -> wizard.getCurrentFragment() instanceof InstructionsFragment);
        // Leaves the instructions; callers wait for whichever step their mode leads to.
        wizard.findViewById(R.id.button_next).performClick();
        return wizard;
    }

    /** By MAC: the instructions, the name, then the MAC step. */
    private WizardCameraActivity openWizardAndEnterName(String name) {
        WizardCameraActivity wizard = openModeList(R.id.container_mac);
        app.await("the name step", () -> wizard.getCurrentFragment() instanceof CameraNameFragment);
        ((EditText) wizard.findViewById(R.id.et_camera_name)).setText(name);
        wizard.findViewById(R.id.name_confirm).performClick();
        app.await("the MAC step", () -> wizard.getCurrentFragment() instanceof MacInputFragment);
        return wizard;
    }

    private void enterMac(WizardCameraActivity wizard, String mac) {
        ((EditText) wizard.findViewById(R.id.et_camera_mac)).setText(mac);
        // Only the click submits, so each call is one attempt.
        wizard.findViewById(R.id.button_next).performClick();
    }

    private CloudState.Camera cameraWithMac(String mac) {
        // Locked because server threads may change the camera list; returns null when no MAC
        // matches, so a caller's field access then fails.
        synchronized (app.cloud.state()) {
            for (CloudState.Camera camera : app.cloud.state().cameras) {
                if (mac.equals(camera.macAddress)) return camera;
            }
        }
        return null;
    }

    private static String shownTexts(WizardCameraActivity wizard) {
        StringBuilder texts = new StringBuilder();
        // Starting from the decor view covers the whole window, not only the current fragment.
        collect(wizard.getWindow().getDecorView(), texts);
        return texts.toString();
    }

    private static void collect(android.view.View view, StringBuilder texts) {
        // Only shown TextViews count, which includes button labels; one line per text so contains
        // finds whole messages.
        if (view instanceof TextView && view.isShown()) texts.append(((TextView) view).getText()).append('\n');
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            // Recurses into every child, whatever its depth.
            for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), texts);
        }
    }
}
