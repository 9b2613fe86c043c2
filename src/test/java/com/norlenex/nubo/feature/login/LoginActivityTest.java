/*
 * Tests the login screen with Robolectric: setup starts a CloudStub server, points the app's
 * server settings at its local port and builds a LoginActivity. enter() fills both fields and
 * tapLogin() presses the purple button. Checks of local validation read the inline error and
 * confirm that "POST /oauth2/token" never reached the server's request log. Answers from the
 * server arrive asynchronously, so waitUntil and waitForNextScreen poll the main looper for up to
 * 20 seconds.
 */
package com.norlenex.nubo.feature.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.norlenex.nubo.LaunchedApp;
import com.norlenex.nubo.R;
import com.norlenex.nubo.application.M2Application;
import com.norlenex.nubo.feature.resetpassword.ResetPasswordActivity;
import com.norlenex.nubo.feature.walkthrough.WalkthroughActivity;
import com.norlenex.nubo.feature.welcome.WelcomeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import app.config.ServerConfiguration;
import cloudstub.CloudStub;

/** E-mail and password login against the stand-in, its inline errors and the way to the reset screen. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    private CloudStub cloud;
    private Application app;
    private LoginActivity login;

    @Before
    public void openTheLoginScreenAgainstTheStandIn() throws Exception {
        cloud = CloudStub.start();
        app = RuntimeEnvironment.getApplication();
        M2Application.getServerSettings().setConfiguration(ServerConfiguration.create(
                "127.0.0.1", String.valueOf(cloud.port()), "", "", false));
        // setup() takes the activity through create, start and resume, so its views are ready for
        // enter().
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    @After
    public void stopTheStandIn() {
        cloud.stop();
    }

    @Test
    public void theSeededAccountLogsInAndOpensTheFirstScreen() throws Exception {
        // as a user comes: a touch on the welcome screen's Log in opens this screen
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        LaunchedApp.tap(welcome.findViewById(R.id.login_button));
        Intent opened = shadowOf(welcome).getNextStartedActivity();
        // Intents with no component are skipped until one names a screen or none remain.
        while (opened != null && opened.getComponent() == null) {
            opened = shadowOf(welcome).getNextStartedActivity(); // the screen's permission request
        }
        assertNotNull("Log in opened nothing", opened);
        // The screen built in setup is replaced by one built from the intent the welcome screen
        // actually started.
        login = Robolectric.buildActivity(LoginActivity.class, opened).setup().get();
        enter(cloud.state().account.email, cloud.state().account.password);

        tapLogin();

        // A successful login of the seeded account leads to WalkthroughActivity.
        assertEquals(WalkthroughActivity.class.getName(), waitForNextScreen());
        // Camera 101 being known to the camera manager shows the login also loaded the account's
        // cameras.
        assertNotNull(M2Application.getCameraManager().getCamera(101));
    }

    @Test
    public void anEmptyEmailShowsTheEmailErrorAndSendsNothing() {
        // An empty email fails before any request is made.
        enter("", cloud.state().account.password);

        tapLogin();

        assertVisible(R.id.login_email_error, R.string.InvalidEmail);
        assertFalse(cloud.state().requests.contains("POST /oauth2/token"));
    }

    @Test
    public void aMalformedEmailShowsTheEmailError() {
        // Without an "@" the address is rejected locally, like the empty one.
        enter("demo-at-example.com", cloud.state().account.password);

        tapLogin();

        assertVisible(R.id.login_email_error, R.string.InvalidEmail);
        assertFalse(cloud.state().requests.contains("POST /oauth2/token"));
    }

    @Test
    public void aWrongPasswordShowsTheServersAnswerUnderThePassword() throws Exception {
        enter(cloud.state().account.email, "not-the-password");

        tapLogin();

        // This error text comes from the server's answer, so the test waits for it instead of
        // checking at once.
        TextView error = login.findViewById(R.id.login_pass_error);
        String expected = app.getString(R.string.PasswordDoesntMatch);
        assertTrue(waitUntil(() -> error.getVisibility() == View.VISIBLE
                && expected.contentEquals(error.getText())));
        // After the failure the button is enabled again, so the user can retry.
        assertTrue(login.findViewById(R.id.layout_purple_button_view).isEnabled());
    }

    @Test
    public void forgotPasswordOpensTheResetScreenWithTheEmail() {
        // The password is left empty because the reset link only carries the email.
        enter("someone@example.com", "");

        login.findViewById(R.id.login_forgot_password).performClick();

        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(ResetPasswordActivity.class.getName(), next.getComponent().getClassName());
        // The email travels to the reset screen under the extra key "EMAIL ADDRESS".
        assertEquals("someone@example.com", next.getStringExtra("EMAIL ADDRESS"));
    }

    private void enter(String email, String password) {
        ((EditText) login.findViewById(R.id.login_email)).setText(email);
        ((EditText) login.findViewById(R.id.login_password)).setText(password);
    }

    private void tapLogin() {
        LaunchedApp.tap(login.findViewById(R.id.layout_purple_button_view));
    }

    private void assertVisible(int viewId, int textId) {
        TextView view = login.findViewById(viewId);
        assertEquals(View.VISIBLE, view.getVisibility());
        assertEquals(app.getString(textId), view.getText().toString());
    }

    /**
     * Returns false on timeout instead of failing; the caller's assertTrue decides.
     */
    private boolean waitUntil(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            // idleFor moves the main looper's clock 100 ms ahead, running delayed posts as well as
            // due ones.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (condition.getAsBoolean()) {
                return true;
            }
            // The short sleep gives the request's background work real time to progress between
            // polls.
            Thread.sleep(20);
        }
        return false;
    }

    private String waitForNextScreen() throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // The next screen may be started through the application or through the activity, so
            // both shadows are checked.
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next == null) {
                next = shadowOf(login).getNextStartedActivity();
            }
            if (next != null && next.getComponent() != null) { // not the welcome screen's permission request
                return next.getComponent().getClassName();
            }
            Thread.sleep(20);
        }
        return null;
    }
}
