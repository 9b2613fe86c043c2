package com.norlenex.nubo.feature.setup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.norlenex.nubo.LaunchedApp;
import com.norlenex.nubo.R;
import com.norlenex.nubo.feature.setup.cloud_camera.AddCameraModeFragment;
import com.norlenex.nubo.feature.setup.cloud_camera.WizardCameraActivity;
import com.norlenex.nubo.feature.zonesettings.ZoneSettingNewCameraActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.time.Duration;

import app.config.ServerConfigStore;
import camerastub.CameraStub;
import device.NuboDeviceService;
import launch.WizardLauncher;

/**
 * Job 2: the Nubo camera's setup flow, from the zone's "add camera" through placement, subscription and the LED check;
 * then the Wi-Fi (password checked by the camera stand-in, open network) and mobile (try again) branches, ending on the dashboard.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SetupActivityTest.RealViewAnimator.class)
// A sandbox of its own (the other test classes use the legacy graphics mode), so that views made by
// earlier test classes' sandbox never meet this class's shadow.
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SetupActivityTest {

    private LaunchedApp app;
    private CameraStub camera;

    @After
    public void stopTheStandIns() {
        if (app != null) app.stop();
        if (camera != null) camera.stop();
    }

    @Test
    public void fromTheZoneTheSetupGoesThroughPlacementSubscriptionAndTheLedCheckToTheConnectionStep() throws Exception {
        app = LaunchedApp.launch(cloud -> cloud.state().setPlan("Basic", 4, 7));
        ZoneSettingNewCameraActivity add = app.open(ZoneSettingNewCameraActivity.class,
                ZoneSettingNewCameraActivity.newIntent(app.app, 301, "Home"));
        add.binding.cameraButton.performClick();
        WizardCameraActivity wizard = app.open(WizardCameraActivity.class, app.nextScreen());
        app.await("the mode list", () -> wizard.getCurrentFragment() instanceof AddCameraModeFragment);
        wizard.findViewById(R.id.container_nubo).performClick();
        SetupActivity setup = app.open(SetupActivity.class, app.nextScreen());

        showStep(setup, R.id.setup_placement_continue).performClick();
        app.await("a free subscription", () -> showStep(setup, R.id.setup_intro_continue).isEnabled());
        showStep(setup, R.id.setup_intro_continue).performClick();
        showStep(setup, R.id.field_solid_red).performClick();
        showStep(setup, R.id.troubleshoot_solid_red_button_continue).performClick();
        assertTrue(showStep(setup, R.id.controller_connection_button).isShown());
        assertTrue(setup.backButton.isShown());
    }

    @Test
    public void withoutAFreeSubscriptionTheIntroCannotContinue() throws Exception {
        app = LaunchedApp.launch(cloud -> { });
        SetupActivity setup = app.open(SetupActivity.class,
                SetupActivity.createIntent(app.app, WizardLauncher.MODE_NEW_CAMERA));
        showStep(setup, R.id.setup_placement_continue).performClick();
        TextView status = showStep(setup, R.id.setup_intro_status);
        app.await("the subscription answer", () -> setup.getString(R.string.NoSubscriptionAvailable).contentEquals(status.getText()));
        assertFalse(setup.findViewById(R.id.setup_intro_continue).isEnabled());
    }

    @Test
    public void aWrongWifiPasswordIsRefusedByTheCameraAndTheRightOneEndsOnTheDashboard() throws Exception {
        SetupActivity setup = toTheInternetChoice();
        this.<EditText>showStep(setup, R.id.setup_internet_ssid).setText("Home");
        setup.findViewById(R.id.setup_internet_wifi).performClick();

        EditText password = showStep(setup, R.id.activity_setup_wifi_password_field_view);
        View save = setup.findViewById(R.id.controller_wifi_password_button_layout).findViewById(R.id.layout_purple_button_view);
        password.setText("not-the-password");
        save.performClick();
        View error = setup.findViewById(R.id.activity_setup_wifi_password_error_view);
        app.await("the wrong password refused", () -> error.getVisibility() == View.VISIBLE);
        assertNull(camera.joinedSsid);
        assertTrue(password.isEnabled());

        password.setText("secret123");
        save.performClick();
        app.await("the camera told to join Home", () -> "Home".equals(camera.joinedSsid));
        assertEquals("secret123", camera.joinedPassword);
        endsOnTheDashboard(setup);
    }

    @Test
    public void anOpenNetworkIsJoinedWithoutAPassword() throws Exception {
        SetupActivity setup = toTheInternetChoice();
        camera.visibleWifi.add(new CameraStub.Wifi("Cafe", "None", 60, null));
        this.<EditText>showStep(setup, R.id.setup_internet_ssid).setText("Cafe");
        setup.findViewById(R.id.setup_internet_open_network).performClick();
        setup.findViewById(R.id.setup_internet_wifi).performClick();
        TextView warning = showStep(setup, R.id.controller_setup_unencrypted_network_text);
        assertTrue(warning.getText().toString().contains("Cafe"));
        setup.findViewById(R.id.controller_setup_unencrypted_network_button_container)
                .findViewById(R.id.layout_purple_button_view).performClick();
        app.await("the camera told to join Cafe", () -> "Cafe".equals(camera.joinedSsid));
        assertEquals("", camera.joinedPassword);
        endsOnTheDashboard(setup);
    }

    @Test
    public void whileTheCamerasMobileConnectionIsDownTheSetupOffersTryAgain() throws Exception {
        SetupActivity setup = toTheInternetChoice();
        setup.findViewById(R.id.setup_internet_mobile).performClick();
        showStep(setup, R.id.loading_view);
        app.await("the mobile connection given up", () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
            return setup.screenIndex == SetupActivity.SCREEN_38;
        });
        camera.mobileConnected = true;
        showStep(setup, R.id.try_again_button).performClick();
        endsOnTheDashboard(setup);
    }

    /**
     * Sets up the Wi-Fi of camera 101 (the camera stand-in answers its local setup API) from the placement step to
     * the choice between Wi-Fi and mobile network.
     */
    private SetupActivity toTheInternetChoice() throws Exception {
        camera = CameraStub.start();
        RuntimeEnvironment.getApplication().getSharedPreferences(ServerConfigStore.PREFS_NAME, Context.MODE_PRIVATE).edit()
                .putString(NuboDeviceService.KEY_DEVICE_ADDRESS, camera.httpBaseUrl()).commit();
        app = LaunchedApp.launch(cloud -> cloud.state().setPlan("Basic", 4, 7));
        SetupActivity setup = app.open(SetupActivity.class,
                SetupActivity.createIntentForCamera(app.app, WizardLauncher.MODE_NEW_CAMERA, 101));
        showStep(setup, R.id.setup_placement_continue);
        // Nothing on screen 20 ("waiting for the camera") moves on yet: the test goes to the next step, joining the camera's Wi-Fi.
        setup.flowController.setSpeed(SetupActivity.SCREEN_22);
        WifiInfo onCamera = ShadowWifiInfo.newInstance();
        shadowOf(onCamera).setSSID("NUBO_A1B2C3");
        shadowOf((WifiManager) app.app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(onCamera);
        showStep(setup, R.id.setup_prompt_continue).performClick();
        app.await("the camera's serial number", () -> showStep(setup, R.id.setup_status_continue).isEnabled());
        showStep(setup, R.id.setup_status_continue).performClick();
        showStep(setup, R.id.setup_check_continue).performClick();
        showStep(setup, R.id.setup_internet_wifi);
        return setup;
    }

    /** The presenter's camera check (60 s on) shows "camera added", whose button opens the dashboard. */
    private void endsOnTheDashboard(SetupActivity setup) {
        app.await("the camera added", () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
            return setup.screenIndex == SetupActivity.SCREEN_44;
        });
        showStep(setup, R.id.setup_added_done).performClick();
        assertEquals(app.firstScreen.getComponent(), app.nextScreen().getComponent());
    }

    /** Runs the screen transitions until the step holding that view is shown and back is allowed again; returns the view. */
    private <T extends View> T showStep(SetupActivity setup, int id) {
        app.await("the step with " + setup.getResources().getResourceEntryName(id), () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            View view = setup.findViewById(id);
            return view != null && view.isShown() && setup.backAllowed;
        });
        return setup.findViewById(id);
    }

    /**
     * Robolectric's own ViewAnimator shadow only swaps visibilities and never starts the flippers' in and out
     * animations, whose listeners carry SetupActivity from one screen to the next: this runs the real ViewAnimator.
     */
    @Implements(ViewAnimator.class)
    public static class RealViewAnimator extends ShadowViewGroup {
        @RealObject
        private ViewAnimator realAnimator;

        @Implementation
        protected void setDisplayedChild(int whichChild) {
            reflector(Real.class, realAnimator).setDisplayedChild(whichChild);
        }

        @Implementation
        protected int getDisplayedChild() {
            return reflector(Real.class, realAnimator).getDisplayedChild();
        }

        @Implementation
        protected View getCurrentView() {
            return reflector(Real.class, realAnimator).getCurrentView();
        }

        @ForType(ViewAnimator.class)
        interface Real {
            @Direct
            void setDisplayedChild(int whichChild);

            @Direct
            int getDisplayedChild();

            @Direct
            View getCurrentView();
        }
    }
}
