package com.norlenex.nubo;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.norlenex.nubo.application.M2Application;
import com.norlenex.nubo.feature.splash.SplashActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.function.BooleanSupplier;

import app.config.ServerConfiguration;
import cloudstub.CloudStub;
import onboarding.OnboardingState;
import tokens.TokenRepository;

/** The app launched as AppStart does, signed in to the cloud stand-in with the seeded account's saved token. */
public final class LaunchedApp {

    public final CloudStub cloud;
    public final Application app;
    /** The screen the launch opened after the initial data load. */
    public Intent firstScreen;
    /** The launch screen, still started: stopping it puts the app in the background. */
    public ActivityController<SplashActivity> splash;

    private LaunchedApp(CloudStub cloud, Application app) {
        this.cloud = cloud;
        this.app = app;
    }

    /** Starts the stand-in; {@code prepare} may change its state before the launch. */
    public static LaunchedApp launch(java.util.function.Consumer<CloudStub> prepare) throws Exception {
        forgetFileProviderRoots();
        CloudStub cloud = CloudStub.start();
        Application app = RuntimeEnvironment.getApplication();
        synchronized (cloud.state()) {
            prepare.accept(cloud);
        }
        signedInEarlier(cloud);
        LaunchedApp launched = new LaunchedApp(cloud, app);
        launched.splash = Robolectric.buildActivity(SplashActivity.class).setup();
        launched.firstScreen = launched.nextScreen();
        return launched;
    }

    /**
     * FileProvider keeps, for the whole JVM, the storage roots of the first test that shared a file, and each
     * Robolectric test has its own folders: they are forgotten, so that this test's files can be shared.
     */
    private static void forgetFileProviderRoots() throws ReflectiveOperationException {
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        Map<?, ?> roots = (Map<?, ?>) cache.get(null);
        synchronized (roots) {
            roots.clear();
        }
    }

    /** Points the server setting at the stand-in and saves the seeded account's token, as after an earlier login with the walkthrough seen. */
    public static void signedInEarlier(CloudStub cloud) throws Exception {
        M2Application.getServerSettings().setConfiguration(ServerConfiguration.create(
                "127.0.0.1", String.valueOf(cloud.port()), "", "", false));
        new TokenRepository(RuntimeEnvironment.getApplication()).save(CloudLogin.passwordLogin(cloud));
        M2Application.getPreferences().edit().putBoolean(OnboardingState.KEY_WALKTHROUGH_SHOWN, true).apply();
    }

    public static LaunchedApp launch() throws Exception {
        return launch(cloud -> { });
    }

    public void stop() {
        cloud.stop();
    }

    /** Runs what reads or changes the stand-in's state under its lock. */
    public boolean inCloud(BooleanSupplier check) {
        synchronized (cloud.state()) {
            return check.getAsBoolean();
        }
    }

    /** The next activity the app or the given activity started; fails after 15 s. */
    public Intent nextStarted(Activity from) {
        Intent[] next = new Intent[1];
        await("the next screen", () -> (next[0] = shadowOf(from).getNextStartedActivity()) != null
                || (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        return next[0];
    }

    /** The next activity the app started; fails after 15 s. */
    public Intent nextScreen() {
        Intent[] next = new Intent[1];
        await("the next screen", () -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertNotNull(next[0]);
        return next[0];
    }

    /** Builds and shows the activity the intent names, as Android would. */
    public <T extends Activity> T open(Class<T> type, Intent intent) {
        if (!type.getName().equals(intent.getComponent().getClassName())) {
            fail("expected " + type.getName() + " but the app opened " + intent.getComponent().getClassName());
        }
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Runs the main looper until the condition holds; fails after 15 s. */
    public void await(String what, BooleanSupplier condition) {
        waitFor(what, 15000, condition);
    }

    /** Runs the main looper until the condition holds; fails after timeoutMs. */
    public static void waitFor(String what, long timeoutMs, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + timeoutMs;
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

    /** A real tap: a touch down and up at the view's centre, sent through its window as a finger's would be. */
    public static void tap(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The first switch in the row, or fails. */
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
