package com.norlenex.nubo;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.norlenex.nubo.application.M2Application;
import com.norlenex.nubo.feature.splash.SplashActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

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

    private LaunchedApp(CloudStub cloud, Application app) {
        this.cloud = cloud;
        this.app = app;
    }

    /** Starts the stand-in; {@code prepare} may change its state before the launch. */
    public static LaunchedApp launch(java.util.function.Consumer<CloudStub> prepare) throws Exception {
        CloudStub cloud = CloudStub.start();
        Application app = RuntimeEnvironment.getApplication();
        M2Application.getServerSettings().setConfiguration(ServerConfiguration.create(
                "127.0.0.1", String.valueOf(cloud.port()), "", "", false));
        synchronized (cloud.state()) {
            prepare.accept(cloud);
        }
        new TokenRepository(app).save(CloudLogin.passwordLogin(cloud));
        M2Application.getPreferences().edit().putBoolean(OnboardingState.KEY_WALKTHROUGH_SHOWN, true).apply();
        Robolectric.buildActivity(SplashActivity.class).setup();
        LaunchedApp launched = new LaunchedApp(cloud, app);
        launched.firstScreen = launched.nextScreen();
        return launched;
    }

    public void stop() {
        cloud.stop();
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
        long end = System.currentTimeMillis() + 15000;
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
}
