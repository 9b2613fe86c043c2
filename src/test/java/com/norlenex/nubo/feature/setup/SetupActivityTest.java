/*
 * The tests drive SetupActivity's flipper of steps against a launched app (LaunchedApp with its
 * cloud server) and, for the connection steps, a CameraStub that answers the camera's local setup
 * API. Robolectric Wi-Fi shadows fake the phone's scans and joins. showStep is the pacing helper:
 * it advances the main looper until the wanted view is shown and back is allowed again, so each
 * click lands on a settled step. toTheInternetChoice is the shared path up to the Wi-Fi or mobile
 * choice, and endsOnTheDashboard the shared finish. The fields app and camera are set inside each
 * test and released in @After.
 */
package com.norlenex.nubo.feature.setup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.util.Pair;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.norlenex.nubo.LaunchedApp;
import com.norlenex.nubo.R;
import com.norlenex.nubo.feature.home.view.HomeActivity;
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
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import com.google.gson.JsonParser;

import java.time.Duration;
import java.util.List;

import app.config.ServerConfigStore;
import camerastub.CameraStub;
import cloudstub.CloudState;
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
    /**
     * Only started by toTheInternetChoice, so it stays null in the other tests.
     */
    private CameraStub camera;

    @After
    public void stopTheStandIns() {
        if (app != null) app.stop();
        if (camera != null) camera.stop();
    }

    @Test
    public void fromTheZoneTheSetupGoesThroughPlacementSubscriptionAndTheLedCheckToTheConnectionStep() throws Exception {
        // The lambda sets the cloud's plan before the app starts; the plan values are passed as
        // they stand.
        app = LaunchedApp.launch(cloud -> cloud.state().setPlan("Basic", 4, 7));
        // Zone 301 named "Home" is the zone the camera is added to.
        ZoneSettingNewCameraActivity add = app.open(ZoneSettingNewCameraActivity.class,
                ZoneSettingNewCameraActivity.newIntent(app.app, 301, "Home"));
        add.binding.cameraButton.performClick();
        WizardCameraActivity wizard = app.open(WizardCameraActivity.class, app.nextScreen());
        app.await("the mode list", () -> wizard.getCurrentFragment() instanceof AddCameraModeFragment);
        // Choosing the Nubo mode is what hands the flow over from the wizard to SetupActivity.
        wizard.findViewById(R.id.container_nubo).performClick();
        SetupActivity setup = app.open(SetupActivity.class, app.nextScreen());

        showStep(setup, R.id.setup_placement_continue).performClick();
        // The intro's continue button is only enabled once the subscription answer arrives, so
        // clicking earlier would do nothing.
        app.await("a free subscription", () -> showStep(setup, R.id.setup_intro_continue).isEnabled());
        showStep(setup, R.id.setup_intro_continue).performClick();
        // The solid red LED leads to the troubleshooting step and from there straight to the
        // connection step, skipping the camera search that the blinking green LED starts.
        showStep(setup, R.id.field_solid_red).performClick();
        showStep(setup, R.id.troubleshoot_solid_red_button_continue).performClick();
        assertTrue(showStep(setup, R.id.controller_connection_button).isShown());
        // The back button is visible on the connection step.
        assertTrue(setup.backButton.isShown());
    }

    @Test
    public void withoutAFreeSubscriptionTheIntroCannotContinue() throws Exception {
        // No plan is set, so the intro gets no free subscription.
        app = LaunchedApp.launch(cloud -> { });
        SetupActivity setup = app.open(SetupActivity.class,
                SetupActivity.createIntent(app.app, WizardLauncher.MODE_NEW_CAMERA));
        showStep(setup, R.id.setup_placement_continue).performClick();
        TextView status = showStep(setup, R.id.setup_intro_status);
        // contentEquals compares with whatever CharSequence getText returns, which need not be a
        // String.
        app.await("the subscription answer", () -> setup.getString(R.string.NoSubscriptionAvailable).contentEquals(status.getText()));
        // Stays disabled, so the flow cannot go on without a subscription.
        assertFalse(setup.findViewById(R.id.setup_intro_continue).isEnabled());
    }

    @Test
    public void aWrongWifiPasswordIsRefusedByTheCameraAndTheRightOneEndsOnTheDashboard() throws Exception {
        SetupActivity setup = toTheInternetChoice();
        // The type argument is explicit because a call used as a receiver has no target type, and
        // T would otherwise be plain View, which has no setText.
        this.<EditText>showStep(setup, R.id.setup_internet_ssid).setText("Home");
        setup.findViewById(R.id.setup_internet_wifi).performClick();

        EditText password = showStep(setup, R.id.activity_setup_wifi_password_field_view);
        // Several steps contain the shared purple button layout, so it is looked up inside this
        // step's container to get the right one.
        View save = setup.findViewById(R.id.controller_wifi_password_button_layout).findViewById(R.id.layout_purple_button_view);
        password.setText("not-the-password");
        save.performClick();
        View error = setup.findViewById(R.id.activity_setup_wifi_password_error_view);
        app.await("the wrong password refused", () -> error.getVisibility() == View.VISIBLE);
        // The camera checks the password before joining: a refused one leaves joinedSsid null.
        assertNull(camera.joinedSsid);
        // The field is enabled again so a second password can be typed.
        assertTrue(password.isEnabled());

        password.setText("secret123");
        save.performClick();
        app.await("the camera told to join Home", () -> "Home".equals(camera.joinedSsid));
        // The camera receives exactly the typed password.
        assertEquals("secret123", camera.joinedPassword);
        endsOnTheDashboard(setup);
    }

    @Test
    public void anOpenNetworkIsJoinedWithoutAPassword() throws Exception {
        SetupActivity setup = toTheInternetChoice();
        // An open network ("None" security, no password) is added to what the camera sees before
        // its name is entered; the other values are passed as they stand.
        camera.visibleWifi.add(new CameraStub.Wifi("Cafe", "None", 60, null));
        this.<EditText>showStep(setup, R.id.setup_internet_ssid).setText("Cafe");
        // Marking the network as open before choosing Wi-Fi leads to the unencrypted-network
        // warning instead of the password step.
        setup.findViewById(R.id.setup_internet_open_network).performClick();
        setup.findViewById(R.id.setup_internet_wifi).performClick();
        TextView warning = showStep(setup, R.id.controller_setup_unencrypted_network_text);
        // The warning names the network being joined.
        assertTrue(warning.getText().toString().contains("Cafe"));
        setup.findViewById(R.id.controller_setup_unencrypted_network_button_container)
                .findViewById(R.id.layout_purple_button_view).performClick();
        app.await("the camera told to join Cafe", () -> "Cafe".equals(camera.joinedSsid));
        // An open network is joined with an empty password, not null.
        assertEquals("", camera.joinedPassword);
        endsOnTheDashboard(setup);
    }

    @Test
    public void whileTheCamerasMobileConnectionIsDownTheSetupOffersTryAgain() throws Exception {
        SetupActivity setup = toTheInternetChoice();
        setup.findViewById(R.id.setup_internet_mobile).performClick();
        // The loading view is shown while the camera's mobile connection is checked.
        showStep(setup, R.id.loading_view);
        app.await("the mobile connection given up", () -> {
            // Each poll moves the looper clock on 10 s so the check's waits run out within a few
            // rounds.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
            // SCREEN_38 is the step offering try again; mobileConnected is only set after it
            // appears, so the first attempt is the one that fails.
            return setup.screenIndex == SetupActivity.SCREEN_38;
        });
        camera.mobileConnected = true;
        showStep(setup, R.id.try_again_button).performClick();
        endsOnTheDashboard(setup);
    }

    @Test
    public void aCameraOfAnotherAccountEndsOnConnectionFailedWithAWayBackHome() throws Exception {
        SetupActivity setup = toTheInternetChoice();
        // Registering the serial in another account before connecting makes the cloud side refuse
        // the camera.
        app.cloud.state().serialsInOtherAccounts.add(camera.serialNumber);
        camera.mobileConnected = true;
        setup.findViewById(R.id.setup_internet_mobile).performClick();
        app.await("the connection failed", () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            // SCREEN_42 is the connection-failed step.
            return setup.screenIndex == SetupActivity.SCREEN_42;
        });
        TextView support = setup.findViewById(R.id.controller_setup_connection_failed_button_container)
                .findViewById(R.id.layout_purple_button_view);
        // The main button offers support, and the bottom text offers the way home.
        assertEquals(setup.getString(R.string.ContactSupport), support.getText().toString());
        // The account has cameras already, so the screen offers the way back home.
        showStep(setup, R.id.controller_setup_connection_failed_bottom_text).performClick();
        assertEquals(HomeActivity.class.getName(), app.nextScreen().getComponent().getClassName());
    }

    @Test
    public void anApnChosenForTheCamerasSimIsSavedAndTheCameraOnlineOverMobileEndsOnSuccess() throws Exception {
        // Camera 102's SIM is given one carrier with a single APN in the cloud state before
        // launch.
        app = LaunchedApp.launch(cloud -> cloud.state().camera(102).device.sim.add("carrier", JsonParser.parseString(
                "{\"name\":\"Demo Mobile\",\"country\":\"NL\",\"apns\":[{\"apn\":\"internet.demo\",\"username\":\"\",\"password\":\"\"}]}")));
        // As the camera settings' SIM row opens it (step 9: choose the carrier).
        SetupActivity setup = app.open(SetupActivity.class, SetupActivity.createIntentForCamera(app.app, 9, 102));
        // The carrier step's views are looked up inside its container, so same-named ids on other
        // steps are not picked.
        View screen = setup.findViewById(R.id.select_carrier_container);
        Spinner apn = screen.findViewById(R.id.select_carrier_apn_spinner);
        app.await("the SIM's carrier and APN", () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // A selected item shows that the spinner has been filled from the SIM's carrier data.
            return apn.getSelectedItem() != null;
        });
        screen.findViewById(R.id.select_carrier_button).performClick();
        // The mobile connection check polls the cloud until the camera is online over mobile (the stand-in says Online).
        app.await("the carrier success step", () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            // SCREEN_64 is the carrier success step, reached only once the polling sees the camera
            // online.
            return setup.screenIndex == SetupActivity.SCREEN_64;
        });
        // The chosen APN is written back at the cloud under the SIM's "apn" object.
        assertEquals("internet.demo", app.cloud.state().camera(102).device.sim.getAsJsonObject("apn").get("apn").getAsString());
        showStep(setup, R.id.carrier_success_button).performClick();
        // Continuing from success shows the notes button.
        assertTrue(showStep(setup, R.id.carrier_success_notes_button).isShown());
    }

    /**
     * Sets up a new camera (the camera stand-in answers its local setup API) from the placement step, through the
     * free subscription and the blinking green LED, to the choice between Wi-Fi and mobile network.
     */
    private SetupActivity toTheInternetChoice() throws Exception {
        // The camera's base URL is committed synchronously before launch, so the device service
        // can read it from the start.
        camera = CameraStub.start();
        RuntimeEnvironment.getApplication().getSharedPreferences(ServerConfigStore.PREFS_NAME, Context.MODE_PRIVATE).edit()
                .putString(NuboDeviceService.KEY_DEVICE_ADDRESS, camera.httpBaseUrl()).commit();
        app = LaunchedApp.launch(cloud -> cloud.state().setPlan("Basic", 4, 7));
        SetupActivity setup = app.open(SetupActivity.class,
                SetupActivity.createIntent(app.app, WizardLauncher.MODE_NEW_CAMERA));
        showStep(setup, R.id.setup_placement_continue).performClick();
        app.await("a free subscription", () -> showStep(setup, R.id.setup_intro_continue).isEnabled());
        showStep(setup, R.id.setup_intro_continue).performClick();
        // The blinking green LED leads to the search for the camera's network.
        showStep(setup, R.id.field_blinking_green).performClick();
        app.await("waiting for the camera", () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // displayedIndex, not screenIndex, is checked: the flipper must actually show
            // SCREEN_20, with back allowed, before the Wi-Fi is faked.
            return setup.displayedIndex == SetupActivity.SCREEN_20 && setup.backAllowed;
        });
        // The phone is on the home Wi-Fi, so the app searches for the camera's open network and joins it when a scan finds it.
        WifiManager wifi = (WifiManager) app.app.getSystemService(Context.WIFI_SERVICE);
        // The phone starts on an ordinary network, so the app has to look for the camera's network
        // and switch to it.
        phoneJoins("HomeNet");
        // The scan returns a WPA2 network and an open one ("[ESS]" with no security flags) named
        // like the camera's network.
        shadowOf(wifi).setScanResults(List.of(ShadowScanResult.newInstance("HomeNet", "02:00:00:00:00:01", "[WPA2-PSK-CCMP][ESS]", -40, 2412),
                ShadowScanResult.newInstance("NUBO_A1B2C3", "02:00:00:a1:b2:c3", "[ESS]", -50, 2437)));
        // The broadcast makes the app read the scan results; idle() delivers it on the main
        // looper.
        app.app.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        // The first configured network is the one the app created from the scan.
        WifiConfiguration hotspot = wifi.getConfiguredNetworks().get(0);
        // WifiConfiguration keeps an SSID wrapped in double quotes, so the quotes are part of the
        // expected value.
        assertEquals("\"NUBO_A1B2C3\"", hotspot.SSID);
        // KeyMgmt.NONE marks the configuration as an open network with no key.
        assertTrue(hotspot.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.NONE));
        // The app enabled exactly that network and asked for other networks to be disabled.
        assertEquals(Pair.create(hotspot.networkId, true), shadowOf(wifi).getLastEnabledNetwork());
        // Only once the phone reports being on the camera's network does the flow read the
        // camera's serial number.
        phoneJoins("NUBO_A1B2C3");
        app.await("the camera's serial number", () -> showStep(setup, R.id.setup_status_continue).isEnabled());
        showStep(setup, R.id.setup_status_continue).performClick();
        showStep(setup, R.id.setup_check_continue).performClick();
        // Waits for the Wi-Fi or mobile choice to settle before handing the activity back.
        showStep(setup, R.id.setup_internet_wifi);
        return setup;
    }

    private void phoneJoins(String ssid) {
        // The connection info is set before the broadcast so receivers that query it see the new
        // SSID.
        WifiInfo joined = ShadowWifiInfo.newInstance();
        shadowOf(joined).setSSID(ssid);
        shadowOf((WifiManager) app.app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(joined);
        // A connected Wi-Fi NetworkInfo in the broadcast is what tells the app the phone has
        // joined.
        app.app.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO,
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true)));
        // Delivers the broadcast before the caller goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The camera is added at the cloud under its serial number; "camera added" then opens the dashboard. */
    private void endsOnTheDashboard(SetupActivity setup) {
        app.await("the camera added", () -> {
            // 5 s steps let the flow's waits between cloud checks run out quickly.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
            return setup.screenIndex == SetupActivity.SCREEN_44;
        });
        // The camera is found at the cloud by the serial number the camera reported; orElseThrow
        // fails the test if none was added.
        CloudState.Camera added = app.cloud.state().cameras.stream()
                .filter(c -> camera.serialNumber.equals(c.device.serialNumber)).findFirst().orElseThrow();
        // The presenter holds the camera the cloud created, not another one.
        assertEquals(added.id, setup.presenter.getCamera().getId());
        showStep(setup, R.id.setup_added_done).performClick();
        // Done leads back to the app's first screen.
        assertEquals(app.firstScreen.getComponent(), app.nextScreen().getComponent());
    }

    /** Runs the screen transitions until the step holding that view is shown and back is allowed again; returns the view. */
    private <T extends View> T showStep(SetupActivity setup, int id) {
        // The view's resource name goes into the wait's description so a timeout names the step it
        // stalled on.
        app.await("the step with " + setup.getResources().getResourceEntryName(id), () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            View view = setup.findViewById(id);
            // backAllowed is also required, so clicks are never sent while a step transition is
            // still running.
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
        /**
         * Robolectric injects the ViewAnimator that this shadow is attached to.
         */
        @RealObject
        private ViewAnimator realAnimator;

        @Implementation
        protected void setDisplayedChild(int whichChild) {
            // Through the @Direct reflector the framework's own method runs; calling realAnimator
            // directly would land back in this shadow.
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

        /**
         * Mirrors the three shadowed methods so that each one can reach the framework code.
         */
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
