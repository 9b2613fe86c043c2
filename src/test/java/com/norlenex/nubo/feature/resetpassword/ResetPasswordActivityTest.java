/*
 * Each test starts a CloudStub server, points the app's server settings at its local port and
 * opens ResetPasswordActivity with an e-mail extra. It then drives the screen by clicks while
 * running the paused Robolectric main looper. The first test checks the reset request the server
 * recorded. The second checks that a bad address is stopped on screen and never reaches the
 * server. Reads of cloud.state() are made while holding its lock.
 */
package com.norlenex.nubo.feature.resetpassword;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.norlenex.nubo.R;
import com.norlenex.nubo.application.M2Application;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.config.ServerConfiguration;
import cloudstub.CloudStub;

/** The reset screen sends the e-mail to the stand-in's password-reset endpoint and shows the success panel. */
@RunWith(RobolectricTestRunner.class)
public class ResetPasswordActivityTest {

    private CloudStub cloud;
    private Application app;

    @Before
    public void pointTheServerSettingAtTheStandIn() throws Exception {
        // A fresh server for every test; the @After method stops it, so no request log carries
        // over between tests.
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
    public void theEmailFromTheLoginScreenIsSentAndTheSuccessPanelShows() throws Exception {
        ResetPasswordActivity reset = open("demo@example.com");
        // The reset button is only pressed once the activity reports a session, so the click is
        // not lost on a screen that is still signing in.
        assertTrue("no client session", waitUntil(() -> reset.loggedIn));

        reset.findViewById(R.id.layout_purple_button_view).performClick();

        // An alpha of exactly 1 means the panel's fade-in has run to its end, which only happens
        // because waitUntil moves the looper clock forward 100 ms per round.
        assertTrue(waitUntil(() -> reset.successContainer.getAlpha() == 1f));
        // Server threads append to the state's lists, so they are read under the same lock.
        synchronized (cloud.state()) {
            // A list equal to one entry proves the address was sent once, unchanged, and not
            // repeated.
            assertEquals(List.of("demo@example.com"), cloud.state().passwordResets);
        }
    }

    @Test
    public void anInvalidEmailIsRefusedOnTheScreen() throws Exception {
        ResetPasswordActivity reset = open("");
        // The result is not asserted; this only gives the session time before the field is typed
        // into.
        waitUntil(() -> reset.loggedIn);
        ((EditText) reset.findViewById(R.id.activity_reset_password_email)).setText("not an e-mail");

        reset.findViewById(R.id.layout_purple_button_view).performClick();
        // Runs the posted click handling so the error view is updated before it is read.
        shadowOf(Looper.getMainLooper()).idle();

        TextView error = reset.findViewById(R.id.activity_reset_password_email_error);
        assertEquals(View.VISIBLE, error.getVisibility());
        assertEquals(app.getString(R.string.InvalidEmail), error.getText().toString());
        synchronized (cloud.state()) {
            // Matched by exact method and path, so any call to the reset endpoint would fail the
            // test.
            assertFalse(cloud.state().requests.contains("POST /rest/v2.0/passwordResets"));
        }
    }

    private ResetPasswordActivity open(String email) {
        // The extra key "EMAIL ADDRESS" is what this test passes the e-mail under; an empty value
        // leaves the field for setText to fill.
        Intent intent = new Intent(app, ResetPasswordActivity.class).putExtra("EMAIL ADDRESS", email);
        // setup() takes the activity through create, start and resume before it is returned.
        return Robolectric.buildActivity(ResetPasswordActivity.class, intent).setup().get();
    }

    private boolean waitUntil(BooleanSupplier condition) throws InterruptedException {
        // The 20 s limit is wall-clock time; false is returned rather than thrown, so callers
        // decide whether a timeout fails.
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            // Each round advances the paused main looper by 100 ms and runs what falls due, then
            // sleeps 20 ms of real time so network threads can answer.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(20);
        }
        return false;
    }
}
