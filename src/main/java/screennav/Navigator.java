/*
 * Singleton that opens app screens by ScreenId. Every startScreen overload feeds into the
 * three-argument one, which asks getIntent to build an Intent and starts it from the application
 * context. getIntent maps each id to its activity's intent and copies the optional bundle only for
 * the home, dashboard and first-screen ids. It then sets the task flags. An id not in the switch
 * yields null, and nothing is started.
 */
package screennav;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.norlenex.nubo.application.M2Application;
import com.norlenex.nubo.data.model.zone.Zone;
import com.norlenex.nubo.feature.home.view.HomeActivity;
import com.norlenex.nubo.feature.nocameralinked.NoCameraLinkedActivity;
import com.norlenex.nubo.feature.noconnection.NoInternetConnectionActivity;
import com.norlenex.nubo.feature.retryconnection.ServerUnavailableActivity;
import com.norlenex.nubo.feature.setup.zone.ZoneWizardActivity;
import com.norlenex.nubo.feature.splash.SplashActivity;
import com.norlenex.nubo.feature.walkthrough.WalkthroughActivity;
import com.norlenex.nubo.feature.welcome.WelcomeActivity;
import com.norlenex.nubo.feature.zones.activity.ZonesDashboardActivity;

import androidx.annotation.Nullable;
import logging.Logger2;
import onboarding.OnboardingState;

import java.util.List;

/**
 * A single enum constant gives one shared instance.
 */
public enum Navigator {

    INSTANCE;

    public static final String TAG = "Navigator";

    /** Notes in the log the moment a screen reached a point of its lifecycle. */
    public static void recordTimestamp(String screen, long timeMillis) {
        Logger2.info(TAG, screen + " at " + timeMillis);
    }

    /**
     * No bundle, and the stack is cleared.
     */
    public void startScreen(@ScreenId int screenId) {
        startScreen(screenId, null);
    }

    public void startScreen(@ScreenId int screenId, @Nullable Bundle bundle) {
        startScreen(screenId, bundle, false);
    }

    /**
     * Opens the zones dashboard in a fresh task with no extras.
     */
    public void goToDefaultDashboard() {
        startScreen(ScreenId.ZONES_DASHBOARD);
    }

    /**
     * Opens the screen with no bundle; true keeps the current task.
     */
    public void startScreen(@ScreenId int screenId, boolean sameTaskUsed) {
        startScreen(screenId, null, sameTaskUsed);
    }

    public void startScreen(@ScreenId int screenId, Bundle bundle, boolean sameTaskUsed) {
        // The intent is null for an unknown id, and then nothing is started.
        Intent screenIntent = getIntent(screenId, bundle, sameTaskUsed);
        if (screenIntent != null)
            M2Application.getAppContext().startActivity(screenIntent);
    }

    /**
     * Any bundle passed with another id, such as SPLASH, is dropped.
     */
    private Intent getIntent(@ScreenId int screenId, Bundle bundle, boolean sameTaskUsed) {
        Intent screenIntent = null;
        final Context context = M2Application.getAppContext();

        switch (screenId) {
            case ScreenId.SPLASH:
                screenIntent = SplashActivity.createIntent(context);
                break;

            case ScreenId.HOME:
                // Opens the home activity on its home tab.
                screenIntent = HomeActivity.createIntent(context, HomeActivity.TAB_HOME);

                if (bundle != null)
                    screenIntent.putExtras(bundle);

                break;

            case ScreenId.NO_CAMERA_LINKED:
                screenIntent = NoCameraLinkedActivity.createIntent(context);
                break;

            case ScreenId.WELCOME:
                screenIntent = WelcomeActivity.createIntent(context);
                break;

            case ScreenId.NO_INTERNET:
                screenIntent = NoInternetConnectionActivity.createIntent(context);
                break;

            case ScreenId.SERVER_UNAVAILABLE:
                screenIntent = ServerUnavailableActivity.createIntent(context);
                break;

            case ScreenId.ZONES_DASHBOARD:
                screenIntent = ZonesDashboardActivity.createIntent(context);

                if (bundle != null)
                    screenIntent.putExtras(bundle);

                break;

            case ScreenId.ZONE_WIZARD:
                // The wizard intent always gets the fixed argument 4, whatever the caller passes.
                screenIntent = ZoneWizardActivity.createIntent(context, 4);
                break;

            case ScreenId.FIRST_SCREEN:
                // The target here depends on onboarding state, not on the id alone.
                screenIntent = getFirstScreenIntent(context);

                if (bundle != null)
                    screenIntent.putExtras(bundle);

                break;
        }

        // Unless sameTaskUsed is set, the screen opens in a fresh task and the old stack is
        // cleared, so back leaves the app. Starting from the application context needs
        // FLAG_ACTIVITY_NEW_TASK, which this method adds in every case.
        if (screenIntent != null)
            screenIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Example: startScreen(ScreenId.HOME, false) gets NEW_TASK, CLEAR_TASK and CLEAR_TOP,
        // while passing true leaves only NEW_TASK.
        if (screenIntent != null && !sameTaskUsed)
            screenIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        return screenIntent;
    }

    /**
     * Shows the walkthrough while onboarding asks for it, and otherwise the zones dashboard.
     */
    private Intent getFirstScreenIntent(Context context) {
        if (OnboardingState.shouldShowWalkthrough()) {
            return WalkthroughActivity.createIntent(context);
        } else {
            return ZonesDashboardActivity.createIntent(context);
        }
    }

    /**
     * Picks a screen from the zones' cameras. Zones that are null, or have null or empty camera
     * lists, are skipped. Exactly one zone with cameras opens home on that zone. A second such
     * zone switches to the dashboard and stops the loop. No such zone, including an empty list,
     * also gives the dashboard. Example: [empty zone, zone A with cameras] opens home on A.
     */
    private Intent getFirstScreenIntentByZones(Context context, List<Zone> zones) {
        Intent intent = null;

        for (Zone zone : zones) {
            if (zone == null || zone.getCameras() == null || zone.getCameras().isEmpty())
                continue;

            if (intent != null) {
                intent = ZonesDashboardActivity.createIntent(context);
                break;
            }

            intent = HomeActivity.createIntentWithZone(context, HomeActivity.TAB_HOME, zone.getId(), zone.getName());
        }

        if (intent == null)
            intent = ZonesDashboardActivity.createIntent(context);

        return intent;
    }
}
