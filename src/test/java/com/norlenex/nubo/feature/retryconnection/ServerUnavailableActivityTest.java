/*
 * Each test switches the CloudStub's outage mode and opens ServerUnavailableActivity the way
 * Navigator starts it. The tests then watch the retry loop through the server's ping log and the
 * shadow application's queue of started activities. An outage mode set before opening decides the
 * first message. Clearing it later is what lets a refresh or retry lead on to WalkthroughActivity.
 * count and the two wait helpers all run the main looper, so posted retries and navigation happen
 * inside the polling.
 */
package com.norlenex.nubo.feature.retryconnection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.norlenex.nubo.R;
import com.norlenex.nubo.application.M2Application;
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
import cloudstub.CloudState;
import cloudstub.CloudStub;
import screennav.Navigator;
import screennav.ScreenId;

/** The server-down screen: it pings the cloud until it answers, then goes on to the app. */
@RunWith(RobolectricTestRunner.class)
public class ServerUnavailableActivityTest {

    /**
     * Compared with entries of cloud.state().requests, so it has to use the same method-and-path
     * form those entries hold.
     */
    private static final String PING = "GET /rest/v2.0/ping";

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
    public void afterTheRetriesFailRefreshPingsAgainAndContinuesToTheAppOnceTheServerAnswers() throws Exception {
        // Set before the screen opens so that the very first ping already fails.
        cloud.state().setOutage(CloudState.Outage.UNAVAILABLE);
        ServerUnavailableActivity screen = openTheScreen();

        // 1 ping and 24 retries, 5 s apart.
        assertTrue(waitUntil(() -> screen.findViewById(R.id.layout_purple_button_container).getVisibility() == View.VISIBLE,
                ServerUnavailableActivity.RETRY_COUNT * ServerUnavailableActivity.RETRY_DELAY_MS + 30000));
        // Once the retries are used up the screen shows this message along with the refresh button
        // awaited above.
        assertEquals(app.getString(R.string.UnableToEstablishConnectionWithServer),
                ((TextView) screen.findViewById(R.id.layout_retry_connection_text)).getText().toString());
        // The first ping plus one per retry, and no more after the last retry; a stray extra ping
        // would change the count.
        assertEquals(ServerUnavailableActivity.RETRY_COUNT + 1, count(PING));
        // Giving up does not close the screen; it waits for the user.
        assertFalse(screen.isFinishing());

        // Cleared before the click so the ping that the refresh sends gets an answer.
        cloud.state().setOutage(CloudState.Outage.NONE);
        screen.findViewById(R.id.layout_purple_button_view).performClick();

        // waitForNextScreen takes the intent off the shadow application's queue, so each started
        // activity is seen once.
        Intent next = waitForNextScreen(10000);
        assertNotNull(next);
        assertEquals(WalkthroughActivity.class.getName(), next.getComponent().getClassName());
        // Moving on also finishes this screen, so back cannot return to it.
        assertTrue(screen.isFinishing());
    }

    @Test
    public void whileTheServerIsDownTheScreenWaitsAndARetryThatGetsAnAnswerGoesOn() throws Exception {
        // With DROP the screen shows TheServerConnectionIsLost and the connecting text instead of
        // the refresh button.
        cloud.state().setOutage(CloudState.Outage.DROP);
        ServerUnavailableActivity screen = openTheScreen();

        assertEquals(app.getString(R.string.TheServerConnectionIsLost),
                ((TextView) screen.findViewById(R.id.layout_retry_connection_text)).getText().toString());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.layout_connecting_text).getVisibility());
        // At least one ping has reached the server, so the retry loop is running.
        assertTrue(waitUntil(() -> count(PING) >= 1, 10000));
        // For one second nothing is started while pings still fail.
        assertEquals(null, waitForNextScreen(1000));

        cloud.state().setOutage(CloudState.Outage.NONE);

        // One retry delay plus 10 s of slack: with no click, the next scheduled retry that gets an
        // answer has to lead on.
        Intent next = waitForNextScreen(ServerUnavailableActivity.RETRY_DELAY_MS + 10000);
        assertNotNull(next);
        assertEquals(WalkthroughActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void backDoesNotLeaveTheScreen() {
        cloud.state().setOutage(CloudState.Outage.DROP);
        ServerUnavailableActivity screen = openTheScreen();

        screen.onBackPressed();

        // Back is swallowed, so the screen cannot be left while the server is down.
        assertFalse(screen.isFinishing());
    }

    /** Opens the screen as SplashActivity does for its result 10 (NON_FATAL). */
    private ServerUnavailableActivity openTheScreen() {
        // Going through Navigator gives the intent and extras that the app itself would build for
        // this screen.
        Navigator.INSTANCE.startScreen(ScreenId.SERVER_UNAVAILABLE);
        Intent intent = shadowOf(app).getNextStartedActivity();
        // Fails early if Navigator maps SERVER_UNAVAILABLE to another activity.
        assertEquals(ServerUnavailableActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(ServerUnavailableActivity.class, intent).setup().get();
    }

    private int count(String request) {
        synchronized (cloud.state()) {
            // frequency counts repeated entries, which is how the retries are told apart; the lock
            // keeps server threads from changing the list mid-count.
            return Collections.frequency(cloud.state().requests, request);
        }
    }

    /**
     * A local functional interface so the conditions can be lambdas that read views.
     */
    private interface Condition {
        boolean holds();
    }

    private boolean waitUntil(Condition condition, long timeoutMs) throws Exception {
        long end = System.currentTimeMillis() + timeoutMs;
        while (System.currentTimeMillis() < end) {
            // Runs main-looper work that is already due, without stepping the clock forward by a
            // fixed amount as the reset test's helper does.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.holds()) {
                return true;
            }
            Thread.sleep(20);
        }
        return false;
    }

    private Intent waitForNextScreen(long timeoutMs) throws Exception {
        long end = System.currentTimeMillis() + timeoutMs;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            // Removes and returns the oldest started intent, or null when none has been started
            // yet.
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            Thread.sleep(20);
        }
        // Null on timeout is what lets the DROP test assert that nothing was started.
        return null;
    }
}
