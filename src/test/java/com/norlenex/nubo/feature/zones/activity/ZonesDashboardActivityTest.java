/*
 * Tests the zones dashboard as the app reaches it from SplashActivity, against a CloudStub to
 * which an extra zone Attic is added. Setup saves a password-login token and marks the walkthrough
 * as shown, so the splash starts the dashboard; openFromTheStart then builds the dashboard from
 * the very intent the splash started. The tests act on the RecyclerView directly: swipe calls the
 * fragment's swipe callback as ItemTouchHelper would, and cards() reads the names that are
 * currently bound. Every wait goes through LaunchedApp.waitFor with a ten-second bound, and @After
 * tears down the dashboard and the stub.
 */
package com.norlenex.nubo.feature.zones.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.norlenex.nubo.CloudLogin;
import com.norlenex.nubo.LaunchedApp;
import com.norlenex.nubo.R;
import com.norlenex.nubo.application.M2Application;
import com.norlenex.nubo.feature.setup.zone.ZoneWizardActivity;
import com.norlenex.nubo.feature.splash.SplashActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.config.ServerConfiguration;
import app.zones2.ZonesDashboardFragment;
import cloudstub.CloudStub;
import onboarding.OnboardingState;
import tokens.TokenRepository;

/** The zones dashboard from the start, with the seeded zone Home (both cameras) and an empty zone Attic. */
@RunWith(RobolectricTestRunner.class)
public class ZonesDashboardActivityTest {

    private CloudStub cloud;
    /**
     * Holds the id that addZone returned, used to ask the stub whether Attic still exists.
     */
    private long attic;
    private ActivityController<ZonesDashboardActivity> controller;
    private ZonesDashboardActivity zones;

    @Before
    public void startTheStandInAndLogIn() throws Exception {
        cloud = CloudStub.start();
        attic = cloud.state().addZone("Attic");
        M2Application.getServerSettings().setConfiguration(ServerConfiguration.create(
                "127.0.0.1", String.valueOf(cloud.port()), "", "", false));
        // Must happen before the splash is built, so that the app starts already logged in.
        new TokenRepository(RuntimeEnvironment.getApplication()).save(CloudLogin.passwordLogin(cloud));
        // With this flag set, the walkthrough is no longer asked for and the splash does not lead
        // into it.
        M2Application.getPreferences().edit().putBoolean(OnboardingState.KEY_WALKTHROUGH_SHOWN, true).apply();
    }

    @After
    public void stopTheStandIn() {
        if (controller != null) controller.pause().stop().destroy();
        cloud.stop();
    }

    @Test
    public void swipingAnEmptyZoneAwayDeletesItInTheCloudUnlessUndone() throws Exception {
        openFromTheStart();

        // The card disappears at once, leaving one card, while the zone still exists on the stub
        // until the undo is clicked.
        swipe("Attic");
        assertEquals(1, cards().size());
        clickSnackbarAction();
        assertEquals(List.of("Attic", "Home"), cards());
        assertNotNull(cloud.state().zone(attic));

        swipe("Attic");
        // Advances the main clock five seconds past the undo offer; only then is the zone expected
        // to vanish from the stub.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        waitFor("zone deleted in the cloud", () -> cloud.state().zone(attic) == null);
        waitFor("zone gone", () -> cards().equals(List.of("Home")));
    }

    @Test
    public void aZoneWithCamerasIsNotDeleted() throws Exception {
        openFromTheStart();

        swipe("Home");

        // Swiping a zone that has cameras raises the ZoneNotEmpty dialog, and the card stays in
        // the list.
        assertEquals(zones.getString(R.string.ZoneNotEmpty), dialogTitle());
        assertEquals(List.of("Attic", "Home"), cards());
        // Gives a delayed delete the same five seconds it had in the delete test, so an empty
        // request log is meaningful.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertNotNull(cloud.state().zone(301));
        assertTrue(cloud.state().requests.stream().noneMatch(r -> r.startsWith("DELETE")));
    }

    @Test
    public void theSearchKeepsTheZonesWhoseNameOrCamerasMatch() throws Exception {
        openFromTheStart();
        SearchView search = find(zones.getWindow().getDecorView(), SearchView.class);

        // "garden" does not occur in the name Home, so keeping Home shows that the search also
        // matches camera names.
        search.setQuery("garden", false);
        waitFor("filtered", () -> cards().equals(List.of("Home")));
        search.setQuery("att", false);
        waitFor("filtered", () -> cards().equals(List.of("Attic")));
        search.setQuery("nothing like it", false);
        waitFor("no results", () -> cards().isEmpty()
                && zones.findViewById(R.id.text_no_results).getVisibility() == View.VISIBLE);
    }

    @Test
    public void withoutZonesTheDashboardOpensTheZoneWizard() throws Exception {
        openFromTheStart();

        // Clears under the state's own lock, so the clear cannot interleave with other code that
        // locks the same state.
        synchronized (cloud.state()) {
            cloud.state().zones.clear();
        }
        // The reload fetches the now empty zone list, and the dashboard reacts by starting the
        // zone wizard.
        M2Application.getZoneRepository().reloadZones();

        Intent next = nextScreen();
        assertEquals(ZoneWizardActivity.class.getName(), next.getComponent().getClassName());
    }

    // Helpers

    private void openFromTheStart() throws Exception {
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        Intent next = nextScreen();
        assertEquals(ZonesDashboardActivity.class.getName(), next.getComponent().getClassName());
        // Building from the splash's own intent carries over whatever extras it set.
        controller = Robolectric.buildActivity(ZonesDashboardActivity.class, next).setup();
        zones = controller.get();
        splash.pause().stop().destroy();
        // Waits until both zones are bound as cards before any test acts.
        waitFor("zone cards", () -> cards().size() == 2);
    }

    /** The names on the zone cards shown, sorted. */
    private List<String> cards() {
        // Reads only the attached child views, which are the cards the RecyclerView has laid out.
        RecyclerView list = zones.findViewById(R.id.recycler_view_zones_home);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.label_zone_name)).getText().toString());
        }
        // Natural ordering makes the result independent of display order; for example, Home then
        // Attic becomes [Attic, Home].
        names.sort(null);
        return names;
    }

    /** What ItemTouchHelper calls when a card is swiped away. */
    private void swipe(String zoneName) {
        RecyclerView list = zones.findViewById(R.id.recycler_view_zones_home);
        ZonesDashboardFragment fragment = (ZonesDashboardFragment)
                zones.getSupportFragmentManager().findFragmentByTag(ZonesDashboardFragment.TAG);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.label_zone_name);
            if (zoneName.equals(name.getText().toString())) {
                // Acts on every card with that name, with RIGHT as the direction.
                fragment.swipeCallback.onSwiped(list.getChildViewHolder(list.getChildAt(i)), ItemTouchHelper.RIGHT);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void clickSnackbarAction() {
        View action = zones.findViewById(com.google.android.material.R.id.snackbar_action);
        // Confirms that the visible snackbar is the undo offer before clicking its action.
        assertEquals("UNDO", ((TextView) action).getText().toString());
        action.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String dialogTitle() {
        // If no dialog was shown, getLatestAlertDialog gives nothing to read and the call throws,
        // which fails the test.
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString();
    }

    /**
     * Depth-first search in pre-order that can return the view itself; gives null when nothing
     * matches.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static Intent nextScreen() throws Exception {
        // A one-element array lets the lambda hand back the intent it took, since the condition
        // both pops the queue and tests it.
        Intent[] next = new Intent[1];
        waitFor("next screen", () -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return next[0];
    }

    private static void waitFor(String what, BooleanSupplier condition) throws Exception {
        LaunchedApp.waitFor(what, 10000, condition);
    }
}
