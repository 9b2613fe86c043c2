/*
 * Drives the welcome screen's demo login under Robolectric against a CloudStub that is started
 * fresh before each test and stopped after it, with the server settings aimed at its port. Each
 * test starts the demo login in one of three ways: by clicking the demo view, by feeding a shake
 * through the accelerometer, or after the demo user's password has been changed on the stub so
 * that the login is refused. The login answer arrives off the main thread, so the helpers poll.
 * Each round idles the main looper for 100 ms and then sleeps 20 ms, until the expected toast or
 * started screen shows up or 20 seconds pass.
 */
package com.norlenex.nubo.feature.welcome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;

import com.norlenex.nubo.LaunchedApp;
import com.norlenex.nubo.R;
import com.norlenex.nubo.application.M2Application;
import com.norlenex.nubo.feature.common.button.LoadingButtonView;
import com.norlenex.nubo.feature.zones.activity.ZonesDashboardActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import app.config.ServerConfiguration;
import cloudstub.CloudStub;
import io.reactivex.subjects.Subject;
import login.task.DemoLoginTask;

/** The welcome screen's demo entry logs into the stand-in's demo user and opens the screen the result picks. */
@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {

    private CloudStub cloud;
    private Application app;

    @Before
    public void pointTheServerSettingAtTheStandIn() throws Exception {
        // A new stub per test keeps users, tokens and passwords from leaking between tests.
        cloud = CloudStub.start();
        app = RuntimeEnvironment.getApplication();
        // Must run before any activity is built, so that the demo login's requests go to this
        // stub's port.
        M2Application.getServerSettings().setConfiguration(ServerConfiguration.create(
                "127.0.0.1", String.valueOf(cloud.port()), "", "", false));
    }

    @After
    public void stopTheStandIn() {
        cloud.stop();
    }

    @Test
    public void tappingTheDemoEntryLogsIntoTheDemoAccountAndOpensTheZonesDashboard() throws Exception {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();

        welcome.findViewById(R.id.shake_to_demo_view).performClick();

        // Checked before any looper idling, so the button must enter its loading state within the
        // click itself.
        assertTrue(((LoadingButtonView) welcome.findViewById(R.id.login_button)).isLoading());
        assertEquals(ZonesDashboardActivity.class.getName(), waitForNextScreen(welcome));
        // Passes only if some token the stub handed out maps to the very user object the stub
        // keeps under the demo username.
        assertTrue(cloud.state().tokenUsers.containsValue(cloud.state().user(new DemoLoginTask().username)));
        assertTrue(M2Application.getPreferences().getBoolean("LOGGED_IN_WITH_DEMO_ACCOUNT", false));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void shakingThePhoneStartsTheDemoLogin() {
        // Stops at create so the accelerometer exists in the shadow SensorManager before the
        // activity goes on through start and resume.
        ActivityController<WelcomeActivity> controller = Robolectric.buildActivity(WelcomeActivity.class).create();
        WelcomeActivity welcome = controller.get();
        SensorManager sensors = (SensorManager) welcome.getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(accelerometer);
        controller.start().postCreate(null).resume().visible();
        // The activity subscribes to its shake detector on an io thread: wait until it listens.
        long end = System.currentTimeMillis() + 10000;
        // Bounded at ten seconds; if no observer appears, the loop just ends, the shake goes
        // unheard and the loading assertion fails.
        while (!((Subject<String>) welcome.sensorListener.shakeEvents()).hasObservers()
                && System.currentTimeMillis() < end) {
            Thread.yield();
        }

        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(accelerometer).setValues(new float[]{30f, 9.81f, 0f}).build());
        // Runs the main-thread work that the shake handling posted, before the button is checked.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(((LoadingButtonView) welcome.findViewById(R.id.login_button)).isLoading());
    }

    @Test
    public void aWrongPasswordAnswerShowsItsErrorAndEnablesTheLoginButtonAgain() throws Exception {
        // With the stored password changed, the demo login's password no longer matches and the
        // app answers with the PasswordDoesntMatch toast.
        cloud.state().user(new DemoLoginTask().username).password = "changed-on-the-server";
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();

        welcome.findViewById(R.id.shake_to_demo_view).performClick();

        String error = app.getString(R.string.PasswordDoesntMatch);
        assertTrue(waitForToast(error));
        LoadingButtonView login = welcome.findViewById(R.id.login_button);
        assertTrue(login.isEnabled());
        assertFalse(login.isLoading());

        // a second tap tries again
        ShadowToast.reset();
        LaunchedApp.tap(welcome.findViewById(R.id.shake_to_demo_view));
        assertTrue(login.isLoading());
        // The toast history was reset before the second tap, so only a toast from this second
        // attempt can satisfy the wait.
        assertTrue(waitForToast(error));
    }

    /**
     * Returns false once 20 seconds of wall time pass. The 20 ms sleep gives the background login
     * real time to run between looper steps.
     */
    private boolean waitForToast(String text) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (text.equals(ShadowToast.getTextOfLatestToast())) {
                return true;
            }
            Thread.sleep(20);
        }
        return false;
    }

    /**
     * Drains every queued started activity each round and returns the first one with a component.
     * It returns null on timeout, which then fails the caller's assertEquals.
     */
    private String waitForNextScreen(WelcomeActivity welcome) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // The screen's permission request starts an activity without a component; only screens count.
            for (Intent next = shadowOf(app).getNextStartedActivity(); next != null;
                    next = shadowOf(app).getNextStartedActivity()) {
                if (next.getComponent() != null) {
                    return next.getComponent().getClassName();
                }
            }
            Thread.sleep(20);
        }
        return null;
    }
}
