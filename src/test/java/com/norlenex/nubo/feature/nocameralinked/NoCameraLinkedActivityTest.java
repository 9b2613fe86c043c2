/*
 * Covers the screen shown for an account without cameras. The first test empties the server's
 * cameras and zones, saves a password-login token and marks the walkthrough as seen, so
 * SplashActivity routes to NoCameraLinkedActivity. From there it adds a camera through the wizard
 * by MAC and checks that the server made exactly one zone and one camera add. It then checks that
 * going back opens LoginActivity in a cleared task with no saved token. The second test starts the
 * screen with no walkthrough flag set and expects WalkthroughActivity. Robolectric only records
 * started screens, so waitForNextScreen takes each intent and the test builds the activity itself.
 */
package com.norlenex.nubo.feature.nocameralinked;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;

import com.norlenex.nubo.CloudLogin;
import com.norlenex.nubo.LaunchedApp;
import com.norlenex.nubo.R;
import com.norlenex.nubo.application.M2Application;
import com.norlenex.nubo.feature.home.view.HomeActivity;
import com.norlenex.nubo.feature.login.LoginActivity;
import com.norlenex.nubo.feature.setup.cloud_camera.AddCameraModeFragment;
import com.norlenex.nubo.feature.setup.cloud_camera.WizardCameraActivity;
import com.norlenex.nubo.feature.splash.SplashActivity;
import com.norlenex.nubo.feature.walkthrough.WalkthroughActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

import app.config.ServerConfiguration;
import camera.wizard.CameraAddedFragment;
import camera.wizard.CameraNameFragment;
import cloudstub.CloudStub;
import onboarding.OnboardingState;
import tokens.TokenRepository;
import wizardsteps.InstructionsFragment;
import wizardsteps.MacInputFragment;

/** An account without cameras: the launch ends on the no-camera screen, whose way back logs out. */
@RunWith(RobolectricTestRunner.class)
public class NoCameraLinkedActivityTest {

    private CloudStub cloud;
    private Application app;

    @Before
    public void pointTheServerSettingAtTheStandIn() throws Exception {
        cloud = CloudStub.start();
        app = RuntimeEnvironment.getApplication();
        M2Application.getServerSettings().setConfiguration(ServerConfiguration.create(
                "127.0.0.1", String.valueOf(cloud.port()), "", "", false));
    }

    @After
    public void stopTheStandIn() {
        cloud.stop();
    }

    @Test
    public void anAccountWithoutCamerasLandsHereItsButtonOpensTheWizardAndBackLogsOut() throws Exception {
        // Emptied under the state's lock so the account the app logs into has no cameras and no
        // zones.
        synchronized (cloud.state()) {
            cloud.state().cameras.clear();
            cloud.state().zones.clear();
            cloud.state().setPlan("Pro", 4, 30);
        }
        // A saved token lets SplashActivity start with a session instead of the login screen.
        new TokenRepository(app).save(CloudLogin.passwordLogin(cloud));
        // Marking the walkthrough seen keeps Splash from opening it, which the second test shows
        // happens otherwise.
        M2Application.getPreferences().edit().putBoolean(OnboardingState.KEY_WALKTHROUGH_SHOWN, true).apply();

        Robolectric.buildActivity(SplashActivity.class).setup();
        Intent next = waitForNextScreen();
        assertEquals(NoCameraLinkedActivity.class.getName(), next.getComponent().getClassName());

        NoCameraLinkedActivity screen = Robolectric.buildActivity(NoCameraLinkedActivity.class, next).setup().get();
        Button add = screen.findViewById(R.id.activity_no_camera_linked_button);
        assertTrue(add.isEnabled());
        add.performClick();
        Intent wizard = waitForNextScreen();
        assertEquals(WizardCameraActivity.class.getName(), wizard.getComponent().getClassName());
        // The wizard is given a non-empty list of supported models through its intent.
        assertFalse("the supported models", wizard.getParcelableArrayListExtra(WizardCameraActivity.SUPPORTED_MODELS_KEY).isEmpty());
        WizardCameraActivity cameraWizard = Robolectric.buildActivity(WizardCameraActivity.class, wizard).setup().get();
        addByMac(cameraWizard, "Garden", "02:00:00:00:01:03");
        // The sleep gives the wizard's requests time to reach the server, and idle() then runs
        // what they posted back.
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();
        long madeZone;
        synchronized (cloud.state()) {
            // Adding to an account without zones makes one zone, posts the camera exactly once and
            // places it in that zone.
            assertEquals("one zone made", 1, cloud.state().zones.size());
            assertEquals("the camera added once", 1, Collections.frequency(cloud.state().requests, "POST /rest/v2.2/cameras"));
            madeZone = cloud.state().zones.get(0).id;
            assertEquals(madeZone, cloud.state().cameras.get(0).zoneId);
        }
        cameraWizard.findViewById(R.id.added_confirm).performClick();
        Intent home = waitForNextScreen();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        // The home opens on the zone the camera went into; -1 stands for a missing extra and would
        // fail here.
        assertEquals("the home of the zone the camera went into", madeZone, home.getLongExtra("ZONE_ID", -1));
        // Back is pressed on the no-camera screen, not on the wizard.
        screen.onBackPressed();

        Intent login = waitForNextScreen();
        assertNotNull(login);
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // Only these two flags are masked out of the intent's flags, and both must be set.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK,
                login.getFlags() & (Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK));
        // Logging out removes the saved token, so load() finds none.
        assertNull("logged out", new TokenRepository(app).load());
    }

    @Test
    public void whileTheWalkthroughIsUnseenEachResumeOpensIt() throws Exception {
        Robolectric.buildActivity(NoCameraLinkedActivity.class).setup();

        Intent next = waitForNextScreen();
        assertNotNull(next);
        assertEquals(WalkthroughActivity.class.getName(), next.getComponent().getClassName());
    }

    /** The wizard by MAC from its mode list: the instructions, the name, the MAC, then the added step. */
    private static void addByMac(WizardCameraActivity wizard, String name, String mac) {
        // Each step waits up to 15 seconds for the wizard's current fragment to change before the
        // next click.
        LaunchedApp.waitFor("the mode list", 15000, () -> wizard.getCurrentFragment() instanceof AddCameraModeFragment);
        wizard.findViewById(R.id.container_mac).performClick();
        LaunchedApp.waitFor("the instructions", 15000, () -> wizard.getCurrentFragment() instanceof InstructionsFragment);
        wizard.findViewById(R.id.button_next).performClick();
        LaunchedApp.waitFor("the name step", 15000, () -> wizard.getCurrentFragment() instanceof CameraNameFragment);
        ((EditText) wizard.findViewById(R.id.et_camera_name)).setText(name);
        wizard.findViewById(R.id.name_confirm).performClick();
        LaunchedApp.waitFor("the MAC step", 15000, () -> wizard.getCurrentFragment() instanceof MacInputFragment);
        ((EditText) wizard.findViewById(R.id.et_camera_mac)).setText(mac);
        wizard.findViewById(R.id.button_next).performClick();
        LaunchedApp.waitFor("the added step", 15000, () -> wizard.getCurrentFragment() instanceof CameraAddedFragment);
    }

    /**
     * Returns any started intent, even one without a component, or null after 20 seconds.
     */
    private Intent waitForNextScreen() throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            // idle() runs only tasks already due on the main looper and does not advance its
            // clock.
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            Thread.sleep(20);
        }
        return null;
    }

}
