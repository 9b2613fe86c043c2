package com.norlenex.nubo.feature.camerasettings;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.norlenex.nubo.CloudLogin;
import com.norlenex.nubo.application.M2Application;
import com.norlenex.nubo.feature.splash.SplashActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import app.config.ServerConfiguration;
import cloudstub.CloudStub;
import tokens.TokenRepository;

/**
 * For the camera settings tests: the cloud stand-in, the app's server setting pointed at it, and the
 * app started as after an earlier login (saved token, launch screen), so the cameras are loaded.
 */
public final class StartedApp {

    public final CloudStub cloud;
    public final Application app;

    private StartedApp(CloudStub cloud) {
        this.cloud = cloud;
        this.app = RuntimeEnvironment.getApplication();
    }

    /** Starts the stand-in; {@code before} may change its state before the app starts. */
    public static StartedApp start(java.util.function.Consumer<CloudStub> before) throws Exception {
        CloudStub cloud = CloudStub.start();
        before.accept(cloud);
        StartedApp started = new StartedApp(cloud);
        M2Application.getServerSettings().setConfiguration(ServerConfiguration.create(
                "127.0.0.1", String.valueOf(cloud.port()), "", "", false));
        new TokenRepository(started.app).save(CloudLogin.passwordLogin(cloud));
        Robolectric.buildActivity(SplashActivity.class).setup();
        started.await("the first screen", () -> shadowOf(started.app).getNextStartedActivity() != null);
        assertNotNull(M2Application.getCameraManager().getCamera(101));
        return started;
    }

    public static StartedApp start() throws Exception {
        return start(cloud -> { });
    }

    public void stop() {
        cloud.stop();
    }

    /** Runs the main looper until the condition holds; fails after 10 s. */
    public void await(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                break;
            }
        }
        fail("timed out waiting for " + what);
    }

    /** Runs what changes the stand-in's state under its lock. */
    public boolean inCloud(BooleanSupplier check) {
        synchronized (cloud.state()) {
            return check.getAsBoolean();
        }
    }

    /** The activity the intent starts, created and resumed. */
    public <T extends Activity> T open(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The next activity the app or the given activity started, or fails. */
    public Intent nextStarted(Activity from) {
        Intent[] next = new Intent[1];
        await("the next screen", () -> (next[0] = shadowOf(from).getNextStartedActivity()) != null
                || (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        return next[0];
    }

    public static CompoundButton switchOf(View row) {
        if (row instanceof CompoundButton) return (CompoundButton) row;
        if (row instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) row).getChildCount(); i++) {
                try {
                    return switchOf(((ViewGroup) row).getChildAt(i));
                } catch (AssertionError ignored) {
                    // look further
                }
            }
        }
        throw new AssertionError("no switch in the row");
    }

    /** All the texts shown in the view, space separated. */
    public static String texts(View view) {
        if (view.getVisibility() != View.VISIBLE) return "";
        if (view instanceof TextView) return ((TextView) view).getText().toString();
        StringBuilder all = new StringBuilder();
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) all.append(texts(group.getChildAt(i))).append(' ');
        }
        return all.toString();
    }
}
