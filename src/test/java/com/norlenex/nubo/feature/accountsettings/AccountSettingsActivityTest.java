/*
 * Exercises the account settings screen against a signed-in CloudStub. Each test starts the
 * server, points the app at it and logs in through SignedInCloud, then builds
 * AccountSettingsActivity with Robolectric and waits for the profile before acting. Switches are
 * flipped through the CompoundButton inside each SettingsButton row. Outcomes are read from the
 * cloud's recorded requests and state, or from the intents and dialogs that Robolectric's shadows
 * capture. Answers from the network arrive asynchronously, so checks that depend on them poll
 * through signedIn.await, which runs the main looper until the condition holds or ten seconds
 * pass.
 */
package com.norlenex.nubo.feature.accountsettings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.KeyguardManager;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.content.Intent;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import com.norlenex.nubo.R;
import com.norlenex.nubo.application.M2Application;
import com.norlenex.nubo.feature.accountsettings.email.ChangeEmailActivity;
import com.norlenex.nubo.feature.accountsettings.support.AllowSupportAccessWithEndTimeActivity;
import com.norlenex.nubo.feature.common.button.settings.SettingsButton;
import com.norlenex.nubo.feature.welcome.WelcomeActivity;
import com.norlenex.nubo.feature.zones.activity.ZonesDashboardActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowFingerprintManager;

import dialogs.AboutDialog;

/** Job: the account settings screen against the cloud stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountSettingsActivityTest {

    /**
     * Created for each test in signIn() and shut down in teardown; holds the CloudStub whose state
     * the tests seed and inspect.
     */
    private SignedInCloud signedIn;
    private Application app;

    @Before
    public void signIn() throws Exception {
        signedIn = SignedInCloud.start();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void stopTheStandIn() {
        signedIn.stop();
    }

    @Test
    public void theScreenShowsTheAccountAndItsSwitchesWorkAgainstTheCloud() {
        // Seeded before the screen loads, so the helpdesk status fetched from users/self/status
        // shows the switch as on.
        signedIn.cloud.state().account.status.addProperty("enabled", true);
        // reached from the zones dashboard's menu
        ZonesDashboardActivity dashboard = Robolectric.buildActivity(ZonesDashboardActivity.class).setup().get();
        // The menu is inflated into a RoboMenu and the item is handled directly, so no toolbar has
        // to be shown.
        Menu menu = new RoboMenu(dashboard);
        dashboard.onCreateOptionsMenu(menu);
        assertTrue(dashboard.onOptionsItemSelected(menu.findItem(R.id.menu_account_settings)));
        // Robolectric only records the started intent; the screen itself is then built separately
        // by open().
        assertEquals(AccountSettingsActivity.class.getName(), shadowOf(dashboard).getNextStartedActivity().getComponent().getClassName());
        AccountSettingsActivity screen = open();

        // e-mail from users/self, helpdesk switch from users/self/status
        signedIn.await("the helpdesk status", () -> screen.binding.helpdeskRow.isEnabled());
        assertTrue(screen.binding.helpdeskRow.isSwitchChecked());
        assertTrue(texts(screen.binding.emailRow).contains("demo@example.com"));

        // helpdesk off: sent to the cloud at once
        switchOf(screen.binding.helpdeskRow).setChecked(false);
        // The cloud's own status flag is polled, so this passes only after the request has reached
        // the server.
        signedIn.await("the helpdesk status sent", () -> !signedIn.cloud.state().account.status.get("enabled").getAsBoolean());

        // helpdesk on: opens the screen that asks for how long
        switchOf(screen.binding.helpdeskRow).setChecked(true);
        // Unlike turning it off, turning the helpdesk on sends nothing yet; nextScreen waits for
        // the screen that asks for the end time.
        assertEquals(AllowSupportAccessWithEndTimeActivity.class.getName(), nextScreen());

        // push notifications off: kept by the push registration
        switchOf(screen.binding.supportAccessRow).setChecked(false);
        // The supportAccessRow switch acts as the push switch here; unchecking it leaves the
        // account repository reporting no registration.
        assertFalse(M2Application.getAppComponent().getAccountRepository().isRegistered());

        // help links open the help pages; about shows the version dialog
        screen.binding.passwordSetupRow.performClick();
        // getNextStartedActivity returns and removes the oldest recorded intent, so each click's
        // intent is read before the next click.
        Intent help = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, help.getAction());
        assertTrue(help.getDataString(), help.getDataString().endsWith("/help/faq"));
        screen.binding.pinSetupRow.performClick();
        assertTrue(shadowOf(app).getNextStartedActivity().getDataString().endsWith("/help/pin"));
        screen.binding.aboutRow.performClick();
        // ShadowDialog reports the most recently created dialog, and its decor view's text is
        // searched for the app version.
        assertTrue(ShadowDialog.getLatestDialog() instanceof AboutDialog);
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("24.10.2"));

        // the e-mail row opens the change with the current address
        screen.binding.emailRow.performClick();
        Intent change = shadowOf(app).getNextStartedActivity();
        assertEquals(ChangeEmailActivity.class.getName(), change.getComponent().getClassName());
        // The current address travels as the CURRENT_EMAIL extra, which the change screen shows in
        // its field.
        assertEquals("demo@example.com", change.getStringExtra("CURRENT_EMAIL"));
    }

    @Test
    public void logoutEndsTheSessionAtTheCloudAndOpensTheLoginScreen() {
        AccountSettingsActivity screen = open();
        // Captured before logout, because the cloud must afterwards have dropped this exact token.
        String token = auth.AuthHeaders.getToken();
        assertTrue(signedIn.cloud.state().accessTokens.containsKey(token));

        screen.binding.logoutRow.performClick();

        assertEquals(WelcomeActivity.class.getName(), nextScreen());
        // Logout ends the token at the cloud with a DELETE, not only inside the app.
        assertTrue(signedIn.received("DELETE /rest/v2.1/users/self/tokens/current"));
        assertFalse(signedIn.cloud.state().accessTokens.containsKey(token));
        // A fresh TokenRepository reads what is stored, so null shows the saved session was
        // removed, not just forgotten in memory.
        assertNull("the saved session is gone", new tokens.TokenRepository(app).load());
    }

    @Test
    public void aServerFlagLimitingSupportAccessDisablesTheEmailAndPasswordRows() {
        // Seeded before the screen opens, so the first featureFlags answer already carries the
        // flag.
        signedIn.cloud.state().account.featureFlags.addProperty("supportAccessLimited", true);
        AccountSettingsActivity screen = open();
        signedIn.await("the feature flags", () -> signedIn.received("GET /rest/v2.4/users/self/featureFlags"));
        // the rows start disabled; give the flags' answer time to arrive, then they must still be
        long settle = System.currentTimeMillis() + 500;
        signedIn.await("the answer's time", () -> System.currentTimeMillis() > settle);
        assertFalse(screen.binding.changePasswordRow.isEnabled());
        assertFalse(screen.binding.emailRow.isEnabled());
    }

    @Test
    public void withoutTheFlagTheEmailAndPasswordRowsAreEnabled() {
        AccountSettingsActivity screen = open();
        // Without the flag, the rows become enabled once the flags answer arrives, so the test
        // waits for that instead of asserting at once.
        signedIn.await("the rows enabled", () -> screen.binding.changePasswordRow.isEnabled());
        assertTrue(screen.binding.emailRow.isEnabled());
    }

    @Test
    public void aFailedHelpdeskDisableTurnsTheSwitchBackOn() {
        signedIn.cloud.state().account.status.addProperty("enabled", true);
        AccountSettingsActivity screen = open();
        signedIn.await("the helpdesk status", () -> screen.binding.helpdeskRow.isEnabled());
        // From here the server answers with an outage, so the helpdesk change sent next fails.
        signedIn.cloud.state().setOutage(cloudstub.CloudState.Outage.UNAVAILABLE);

        switchOf(screen.binding.helpdeskRow).setChecked(false);

        // The failed request makes the screen check the switch again.
        signedIn.await("the switch back on", () -> screen.binding.helpdeskRow.isSwitchChecked());
        signedIn.cloud.state().setOutage(cloudstub.CloudState.Outage.NONE);
        // The cloud's flag is still true, so the failed request changed nothing there.
        assertTrue(signedIn.cloud.state().account.status.get("enabled").getAsBoolean());
        // Checking the switch again in code must not count as the user turning the helpdesk on,
        // which would start AllowSupportAccessWithEndTimeActivity as in the first test.
        assertNull("the restore must not open the support-access screen", shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void turningFingerprintOffWaitsForTheUnlockAndACancelTurnsItBackOn() {
        AccountSettingsActivity screen = open();
        // Starts with fingerprint unlocking on, as if the user were turning it off and waiting for
        // the unlock result.
        screen.fingerprintSettings.setEnabled(true);

        // The result for request 2525 is delivered directly; a cancel must leave both the switch
        // and the setting on.
        screen.onActivityResult(2525, Activity.RESULT_CANCELED, null);
        assertTrue(screen.binding.fingerprintRow.isSwitchChecked());
        assertTrue(screen.fingerprintSettings.isEnabled());

        // An OK result for the same request completes the turn-off.
        screen.onActivityResult(2525, Activity.RESULT_OK, null);
        assertFalse(screen.fingerprintSettings.isEnabled());
    }

    @Test
    public void onADeviceWithAFingerprintTheRowShowsTheLockSettingAndTurnsItOn() {
        // The fingerprint feature, detected hardware, one enrolled fingerprint and a secure
        // keyguard are all set before open(), so they are in place when the screen is built.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_FINGERPRINT, true);
        ShadowFingerprintManager fingerprints = Shadow.extract(app.getSystemService(FingerprintManager.class));
        fingerprints.setIsHardwareDetected(true);
        fingerprints.setDefaultFingerprints(1);
        shadowOf(app.getSystemService(KeyguardManager.class)).setIsKeyguardSecure(true);

        AccountSettingsActivity screen = open();
        assertEquals(View.VISIBLE, screen.binding.fingerprintRow.getVisibility());
        assertFalse(screen.binding.fingerprintRow.isSwitchChecked());

        switchOf(screen.binding.fingerprintRow).setChecked(true);
        // Checking the switch turns on the app's access manager.
        assertTrue(M2Application.getAppComponent().getAccessManager().isEnabled());
    }

    /**
     * Builds the screen through its full lifecycle, then waits both for the profile request and
     * for an at sign in the e-mail row, since the request can be recorded before its answer
     * reaches the view.
     */
    private AccountSettingsActivity open() {
        ActivityController<AccountSettingsActivity> controller =
                Robolectric.buildActivity(AccountSettingsActivity.class).setup();
        AccountSettingsActivity screen = controller.get();
        signedIn.await("the profile", () -> signedIn.received("GET /rest/v2.3/users/self")
                && texts(screen.binding.emailRow).contains("@"));
        return screen;
    }

    private String nextScreen() {
        // A one-element array carries the intent out of the lambda, because locals captured by a
        // lambda must be effectively final.
        Intent[] next = new Intent[1];
        // Polls because the next screen may be started only after an asynchronous answer; the
        // intent found is consumed from the queue.
        signedIn.await("the next screen", () -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        return next[0].getComponent().getClassName();
    }

    /**
     * First direct CompoundButton child of the row; nested views are not searched, and a row
     * without one fails with an AssertionError.
     */
    private static CompoundButton switchOf(SettingsButton row) {
        for (int i = 0; i < row.getChildCount(); i++) {
            if (row.getChildAt(i) instanceof CompoundButton) return (CompoundButton) row.getChildAt(i);
        }
        throw new AssertionError("no switch in the row");
    }

    /**
     * Gathers a view's text depth first: a TextView gives its own text, a ViewGroup gives each
     * child's text followed by a space, and any other view gives an empty string, so a group
     * holding TextViews A and B yields "A B ".
     */
    private static String texts(View view) {
        if (view instanceof android.widget.TextView) return ((android.widget.TextView) view).getText().toString();
        StringBuilder all = new StringBuilder();
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) all.append(texts(group.getChildAt(i))).append(' ');
        }
        return all.toString();
    }
}
