/*
 * Checks where SplashActivity sends the app. The before-method starts a CloudStub and points the
 * server setting at its local port, so the app's requests reach it. Two tests launch the full
 * activity and poll for the first activity it starts; the third calls onInitialDataResult directly
 * with result codes and checks the screen each one opens.
 */
package com.norlenex.nubo.feature.splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.norlenex.nubo.CloudLogin;
import com.norlenex.nubo.application.M2Application;
import com.norlenex.nubo.feature.nocameralinked.NoCameraLinkedActivity;
import com.norlenex.nubo.feature.noconnection.NoInternetConnectionActivity;
import com.norlenex.nubo.feature.retryconnection.ServerUnavailableActivity;
import com.norlenex.nubo.feature.setup.zone.ZoneWizardActivity;
import com.norlenex.nubo.feature.walkthrough.WalkthroughActivity;
import com.norlenex.nubo.feature.welcome.WelcomeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;


import app.config.ServerConfiguration;
import cloudstub.CloudStub;
import tokens.TokenRepository;

/** The start: SplashActivity logs in through the cloud and opens the screen its result picks. */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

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
    public void withoutASavedSessionTheLaunchEndsOnTheWelcomeScreen() throws Exception {
        assertEquals(WelcomeActivity.class.getName(), launchAndWaitForNextScreen());
        // With no saved session the launch must show no dialog at all.
        assertNull("the phone has Play services: no dialog asks for them", ShadowDialog.getLatestDialog());
    }

    @Test
    public void withTheSeededAccountsTokenTheLaunchLogsInAndOpensTheFirstScreen() throws Exception {
        // Saving a token from a password login before the launch is what turns the result from
        // WelcomeActivity into WalkthroughActivity.
        new TokenRepository(app).save(CloudLogin.passwordLogin(cloud));

        assertEquals(WalkthroughActivity.class.getName(), launchAndWaitForNextScreen());
        // The login also loads camera 101 into the camera manager.
        assertNotNull(M2Application.getCameraManager().getCamera(101));
    }

    @Test
    public void eachInitialDataResultOpensItsScreen() {
        assertScreenFor(1, NoCameraLinkedActivity.class.getName());
        assertScreenFor(4, NoInternetConnectionActivity.class.getName());
        assertScreenFor(7, ZoneWizardActivity.class.getName());
        assertScreenFor(10, ServerUnavailableActivity.class.getName());
        assertScreenFor(6, WelcomeActivity.class.getName());
    }

    private void assertScreenFor(int result, String screen) {
        // Only create() runs, so the test passes each result code to onInitialDataResult itself.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).create().get();
        splash.onInitialDataResult(result);
        // Idles the main looper so a start posted by onInitialDataResult runs before the intent is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        // getNextStartedActivity takes the intent off the queue, so each call of this method sees
        // only the screen started for its own result.
        Intent next = shadowOf(app).getNextStartedActivity();
        assertNotNull("no screen for result " + result, next);
        assertEquals("result " + result, screen, next.getComponent().getClassName());
    }

    private String launchAndWaitForNextScreen() throws Exception {
        Robolectric.buildActivity(SplashActivity.class).setup();
        // Polls for up to 20 seconds, idling the main looper every 20 ms, because the login
        // against the stub completes asynchronously; on timeout it returns null, which fails the
        // caller's assertEquals.
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null) {
                return next.getComponent().getClassName();
            }
            Thread.sleep(20);
        }
        return null;
    }

}
