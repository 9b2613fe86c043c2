package com.norlenex.nubo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norlenex.nubo.feature.home.view.HomeActivity;
import com.norlenex.nubo.feature.splash.SplashActivity;
import com.norlenex.nubo.feature.zones.activity.ZonesDashboardActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import cloudstub.CloudStub;

/**
 * The way to a zone home from the start, as after an earlier login with the walkthrough seen:
 * Splash, the zones dashboard, then the first zone card's arrow. Keeps the screens it opens so
 * {@link #close()} destroys them.
 */
public final class HomeStart {

    private final List<ActivityController<?>> screens = new ArrayList<>();

    /** Points the server setting at the stand-in and saves the seeded account's token. */
    public HomeStart(CloudStub cloud) throws Exception {
        LaunchedApp.signedInEarlier(cloud);
    }

    public ZonesDashboardActivity openZones() throws Exception {
        launch(SplashActivity.class, null);
        Intent next = nextScreen(null);
        assertEquals(ZonesDashboardActivity.class.getName(), next.getComponent().getClassName());
        return launch(ZonesDashboardActivity.class, next);
    }

    public HomeActivity openHome() throws Exception {
        ZonesDashboardActivity zones = openZones();
        waitFor("zone card", () -> zones.findViewById(R.id.btn_goto_zone) != null);
        zones.findViewById(R.id.btn_goto_zone).performClick();
        Intent next = nextScreen(zones);
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        return launch(HomeActivity.class, next);
    }

    public <T extends Activity> T launch(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        screens.add(controller);
        return controller.get();
    }

    /** Presses back on that screen, then destroys it as Android does once it has finished. */
    public void back(Activity screen) {
        screen.onBackPressed();
        for (ActivityController<?> controller : screens) {
            if (controller.get() == screen) controller.pause().stop().destroy();
        }
        screens.removeIf(controller -> controller.get() == screen);
    }

    public void close() {
        for (int i = screens.size() - 1; i >= 0; i--) {
            screens.get(i).pause().stop().destroy();
        }
    }

    /** The next activity the app or that screen starts. */
    public static Intent nextScreen(Activity from) throws Exception {
        Intent[] next = new Intent[1];
        waitFor("next screen", () -> {
            next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next[0] == null && from != null) next[0] = shadowOf(from).getNextStartedActivity();
            return next[0] != null;
        });
        return next[0];
    }

    /** The dashboard row showing that camera name, or null. */
    public static View cameraRow(HomeActivity home, String cameraName) {
        RecyclerView list = home.findViewById(R.id.camera_list);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.camera_name);
            if (name != null && cameraName.equals(name.getText().toString())) return list.getChildAt(i);
        }
        return null;
    }

    /** Runs the main looper until the condition holds; fails after 10 s. */
    public static void waitFor(String what, BooleanSupplier condition) throws Exception {
        LaunchedApp.waitFor(what, 10000, condition);
    }
}
