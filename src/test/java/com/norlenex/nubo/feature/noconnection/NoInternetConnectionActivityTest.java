/*
 * Tests NoInternetConnectionActivity: its refresh button or an InternetConnectionEvent.Online on
 * the bus must run the login again once and open WalkthroughActivity once. The number of logins is
 * counted from "POST /oauth2/token" entries in the server's request log. The first test reaches
 * the screen through SplashActivity with a host that never resolves. The other tests use the
 * shared helper below, which logs in, clears the log and opens the screen through Navigator.
 * Teardown checks for null because the first test never starts a server.
 */
package com.norlenex.nubo.feature.noconnection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.norlenex.nubo.CloudLogin;
import com.norlenex.nubo.R;
import com.norlenex.nubo.application.M2Application;
import com.norlenex.nubo.feature.splash.SplashActivity;
import com.norlenex.nubo.feature.walkthrough.WalkthroughActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Collections;

import app.camera2.OAuthToken;
import app.config.ServerConfiguration;
import bus.BusProvider;
import cloudstub.CloudStub;
import events.InternetConnectionEvent;
import screennav.Navigator;
import screennav.ScreenId;
import tokens.TokenRepository;

/** The no-internet screen: Refresh, or the connection coming back, runs the login again. */
@RunWith(RobolectricTestRunner.class)
public class NoInternetConnectionActivityTest {

    /**
     * Each login sends this token request, so its count in the log is the number of logins.
     */
    private static final String REFRESH = "POST /oauth2/token";

    private CloudStub cloud;
    private Application app;
    private ActivityController<NoInternetConnectionActivity> controller;

    @After
    public void stop() {
        if (controller != null) {
            // The screen is paused, stopped and destroyed before the server stops.
            controller.pause().stop().destroy();
        }
        if (cloud != null) {
            cloud.stop();
        }
    }

    @Test
    public void withoutInternetTheLaunchEndsHereAndRefreshWhileStillOfflineStays() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // A host the phone can't resolve, as without a connection.
        M2Application.getServerSettings().setConfiguration(ServerConfiguration.create(
                "cloud.invalid", "8080", "", "", false));
        // A saved session makes Splash try the network instead of opening the login screen.
        new TokenRepository(app).save(new OAuthToken("earlier-access", "earlier-refresh", 3600));

        Robolectric.buildActivity(SplashActivity.class).setup();
        Intent next = waitForNextScreen(20000);
        assertNotNull(next);
        assertEquals(NoInternetConnectionActivity.class.getName(), next.getComponent().getClassName());

        controller = Robolectric.buildActivity(NoInternetConnectionActivity.class, next).setup();
        controller.get().findViewById(R.id.layout_purple_button_view).performClick();

        // While the host still fails, refresh must start nothing within 3 seconds and must leave
        // the screen open.
        assertNull(waitForNextScreen(3000));
        assertFalse(controller.get().isFinishing());
    }

    @Test
    public void refreshRunsTheLoginAgainAndContinuesToTheApp() throws Exception {
        openTheScreenWithTheStandInUp();

        controller.get().findViewById(R.id.layout_purple_button_view).performClick();

        Intent next = waitForNextScreen(20000);
        assertNotNull(next);
        assertEquals(WalkthroughActivity.class.getName(), next.getComponent().getClassName());
        // Exactly one token request after the helper cleared the log, so refresh logs in only
        // once.
        assertEquals(1, count(REFRESH));
    }

    @Test
    public void theConnectionComingBackRunsTheLoginOnceAndContinuesToTheApp() throws Exception {
        openTheScreenWithTheStandInUp();

        // Online is posted twice to check that a repeated event does not log in twice.
        BusProvider.BUS.post(InternetConnectionEvent.Online);
        BusProvider.BUS.post(InternetConnectionEvent.Online);

        Intent next = waitForNextScreen(20000);
        assertNotNull(next);
        assertEquals(WalkthroughActivity.class.getName(), next.getComponent().getClassName());
        // The wait gives a late second login time to show in the log before the count is checked.
        Thread.sleep(500);
        assertEquals(1, count(REFRESH));
    }

    @Test
    public void refreshTappedAsTheConnectionComesBackOpensTheAppOnce() throws Exception {
        openTheScreenWithTheStandInUp();

        // Both triggers fire at once, and still only one screen and one login may follow.
        BusProvider.BUS.post(InternetConnectionEvent.Online);
        controller.get().findViewById(R.id.layout_purple_button_view).performClick();

        Intent next = waitForNextScreen(20000);
        assertNotNull(next);
        assertEquals(WalkthroughActivity.class.getName(), next.getComponent().getClassName());
        assertNull("the next screen is opened only once", waitForNextScreen(3000));
        assertEquals(1, count(REFRESH));
    }

    @Test
    public void backDoesNotLeaveTheScreen() throws Exception {
        openTheScreenWithTheStandInUp();

        // Back is swallowed; the screen stays until a login succeeds.
        controller.get().onBackPressed();

        assertFalse(controller.get().isFinishing());
    }

    /** The seeded account's saved session, and the screen as SplashActivity opens it for its result 4 (NETWORK). */
    private void openTheScreenWithTheStandInUp() throws Exception {
        cloud = CloudStub.start();
        app = RuntimeEnvironment.getApplication();
        M2Application.getServerSettings().setConfiguration(ServerConfiguration.create(
                "127.0.0.1", String.valueOf(cloud.port()), "", "", false));
        // The password login sends one token request. Its count is read, then the log is cleared,
        // so each test's counts start at zero.
        new TokenRepository(app).save(CloudLogin.passwordLogin(cloud));
        int logins = count(REFRESH);
        synchronized (cloud.state()) {
            cloud.state().requests.clear();
        }
        assertEquals(1, logins);

        // Navigator starts the screen through the application, so its intent is read from the
        // application's shadow and built by hand.
        Navigator.INSTANCE.startScreen(ScreenId.NO_INTERNET);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(NoInternetConnectionActivity.class.getName(), intent.getComponent().getClassName());
        controller = Robolectric.buildActivity(NoInternetConnectionActivity.class, intent).setup();
    }

    private int count(String request) {
        // Counted under the state's lock, the same lock used when the log was cleared.
        synchronized (cloud.state()) {
            return Collections.frequency(cloud.state().requests, request);
        }
    }

    /**
     * Returns the first intent the application started within timeoutMs, or null once the time
     * runs out.
     */
    private Intent waitForNextScreen(long timeoutMs) throws Exception {
        long end = System.currentTimeMillis() + timeoutMs;
        while (System.currentTimeMillis() < end) {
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
