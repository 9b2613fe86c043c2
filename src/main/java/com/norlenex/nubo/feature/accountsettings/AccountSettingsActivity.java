/*
 * Runs the account settings screen: rows for email, password, user details, PIN and password
 * setup, version, about and logout, plus switches for helpdesk, support access and fingerprint
 * unlock. onCreate binds the layout, gets the fingerprint gate and wires the fixed rows once.
 * onResume reloads the account, feature flags and helpdesk status through RxJava requests whose
 * results are applied on the main thread, and onPause drops them all through the shared
 * CompositeDisposable. Two AtomicBoolean flags keep switch changes made in code apart from user
 * taps: code that flips a switch back sets a flag first, and the next callback consumes it instead
 * of acting. Turning fingerprint unlock off needs a passed permission check, reported either
 * through a callback or through onActivityResult.
 */
package com.norlenex.nubo.feature.accountsettings;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;

import androidx.databinding.DataBindingUtil;

import com.norlenex.nubo.R;
import com.norlenex.nubo.application.M2Application;
import com.norlenex.nubo.feature.accountsettings.details.UserDetailsActivity;
import com.norlenex.nubo.feature.accountsettings.email.ChangeEmailActivity;
import com.norlenex.nubo.feature.accountsettings.password.ChangePasswordActivity;
import com.norlenex.nubo.feature.accountsettings.support.AllowSupportAccessWithEndTimeActivity;
import com.norlenex.nubo.feature.common.basetrackedactivites.BaseTrackedActionBarActivity;

import bindings.ActivityAccountSettingsBinding;
import app.camera.AuthorizationManagerImpl;
import app.contract.AccountRepository;
import app.contract.LocationPermissionGate;
import account.model.UserProfile;

import fingerprint2.LoggingFingerprintCallback;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;

import java.util.concurrent.atomic.AtomicBoolean;

import user.FeatureFlags;
import user.UserStatus;

import util.ColorResolver;
import util.Navigator;

import logging.Logger2;
import help.HelpLinks;
import dialogs.AboutDialog;
import clock.TimeFactory;
import timing.TimeWindow;

public class AccountSettingsActivity extends BaseTrackedActionBarActivity {

    public static final String TAG = "AccountSettingsActivity";
    public static final String DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSSZ";
    /**
     * Set just before the helpdesk switch is reverted in code; onHelpdeskSwitchChanged reads and
     * clears it with getAndSet, so one following callback is skipped.
     */
    public final AtomicBoolean ignoreSwitchCallback = new AtomicBoolean();
    /**
     * Same one-shot skip for the fingerprint switch, set by restoreFingerprintSwitch and consumed
     * by handleFingerprintSwitch.
     */
    public final AtomicBoolean ignoreFingerprintSwitch = new AtomicBoolean();
    /**
     * Holds every request and subscription started from this screen, so one clear in onPause stops
     * results from reaching the views while paused.
     */
    public final CompositeDisposable disposables = new CompositeDisposable();
    public ActivityAccountSettingsBinding binding;
    /**
     * Fingerprint setting gate: read in initFingerprintSwitch, switched on directly, and switched
     * off only after requestPermission succeeds or the activity result is RESULT_OK.
     */
    public LocationPermissionGate fingerprintSettings;

    public static Intent createIntent(Context context) {
        return new Intent(context, AccountSettingsActivity.class);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // result of the unlock screen shown before fingerprint auth is turned off
        if (requestCode == LocationPermissionGate.REQUEST_CODE) {
            // Any other result code, including a cancel, counts as not unlocked and puts the
            // switch back to on.
            boolean unlocked = resultCode == Activity.RESULT_OK;
            Logger2.info(TAG, "onActivityResult()::Unlocked=" + unlocked);
            if (unlocked) {
                disableFingerprint();
            } else {
                restoreFingerprintSwitch();
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Slide-out animation runs after super finishes the screen and mirrors the slide-in used
        // when opening sub-screens.
        overridePendingTransition(R.anim.activity_in_from_left, R.anim.out_to_right);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = DataBindingUtil.setContentView(this, R.layout.activity_account_settings);
        // Must be set before setupViews and before onResume calls initFingerprintSwitch, which
        // uses it without a null check.
        fingerprintSettings = M2Application.getAppComponent().getAccessManager();
        setupViews();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Clearing also drops the profile and feature-flag requests; onResume starts them again
        // along with the helpdesk status and the fingerprint switch.
        disposables.clear();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Called on every resume, so values changed in screens opened from here are read again.
        setupHelpdeskRows();
        loadHelpdeskStatus();
        initFingerprintSwitch();
    }

    private void bindEmail(UserProfile userProfile) throws Exception {
        String email = userProfile.getEmail();
        binding.emailRow.setValue(email, ColorResolver.resolve(R.color.dark));
        // The listener captures the email as loaded now and passes it to the change-email screen.
        binding.emailRow.setOnClickListener(view -> onChangeEmailClick(email, view));
    }

    private void applyFeatureFlags(FeatureFlags featureFlags) throws Exception {
        // A true flag disables the email and password rows; see setActionsEnabled for the inverted
        // meaning and the null case.
        setActionsEnabled(featureFlags.isSupportAccessLimited());
    }

    public final void applyHelpdeskStatus(boolean enabled) {
        // detach the listener so that setting the state does not trigger it
        binding.helpdeskRow.setSwitchListener(null);
        binding.helpdeskRow.setSwitchChecked(enabled);
        binding.helpdeskRow.setSwitchListener(this::onHelpdeskSwitchChanged);
        // The row is enabled only here, after a status arrives; loadHelpdeskStatus disables it
        // first, so on a failed request it stays disabled.
        binding.helpdeskRow.setEnabled(true);
    }

    public final void disableFingerprint() {
        // Re-enables the row and turns the stored setting off; the user has already unchecked the
        // switch.
        binding.fingerprintRow.setEnabled(true);
        fingerprintSettings.setEnabled(false);
    }

    public final void handleFingerprintSwitch(boolean checked) {
        // getAndSet(false) both tests and clears the flag, so only the callback caused by
        // restoreFingerprintSwitch is skipped.
        if (ignoreFingerprintSwitch.getAndSet(false)) {
            Logger2.debug(TAG, "onFingerprintAuthSwitchChecked()::Ignored");
        } else {
            if (checked) {
                fingerprintSettings.setEnabled(true);
            } else {
                // Turning off requires a passed check: success disables the setting and a user
                // cancel puts the switch back; only these two outcomes are handled here.
                fingerprintSettings.requestPermission(this, new LoggingFingerprintCallback() {
                    @Override
                    public void onSucceeded() {
                        super.onSucceeded();
                        disableFingerprint();
                    }

                    @Override
                    public void onCanceledByUser() {
                        super.onCanceledByUser();
                        restoreFingerprintSwitch();
                    }
                });
            }
        }
    }

    public final void initFingerprintSwitch() {
        // The row is shown and given a listener only when shouldShowRationale is true; otherwise
        // it keeps its layout state and has no listener.
        if (fingerprintSettings.shouldShowRationale()) {
            binding.fingerprintRow.setEnabled(true);
            binding.fingerprintRow.setVisibility(View.VISIBLE);
            binding.fingerprintRow.setSwitchChecked(fingerprintSettings.isEnabled());
            binding.fingerprintRow.setSwitchListener(this::onFingerprintSwitchChanged);
        }
    }

    public final void initSupportAccessSwitch() {
        AccountRepository account = M2Application.getAppComponent().getAccountRepository();
        // Initial state comes from isRegistered; each change is first recorded with setLoggedIn
        // before the branch below acts on it.
        binding.supportAccessRow.setSwitchChecked(account.isRegistered());
        binding.supportAccessRow.setSwitchListener((buttonView, shouldAllow) -> {
            account.setLoggedIn(shouldAllow);
            // on: this device's push token is registered at the cloud; off: unregistered
            if (shouldAllow) {
                account.stop();
            } else {
                // The unregister request is tracked in disposables, so it is dropped if the screen
                // pauses before it completes.
                disposables.add(account.logout().subscribe(() -> Logger2.info(TAG, "unregisterPush()::Success"),
                        t -> Logger2.error(TAG, "unregisterPush()::Failed: " + t.getMessage())));
            }
        });
    }

    public final void launchPasswordVerification() {
        // Same as launchPinVerification except for the argument passed to HelpLinks.buildIntent.
        Intent launchInAppBrowserIntent = HelpLinks.buildIntent(this, 1);
        Navigator.launch(this, launchInAppBrowserIntent);
    }

    public final void launchPinVerification() {
        Intent launchInAppBrowserIntent = HelpLinks.buildIntent(this, 10);
        Navigator.launch(this, launchInAppBrowserIntent);
    }

    public final void loadHelpdeskStatus() {
        // Disabled while the status is unknown so the user cannot toggle it; applyHelpdeskStatus
        // enables it again when the result arrives.
        binding.helpdeskRow.setEnabled(false);
        // Results are moved to the main thread because the handlers touch views.
        disposables.add(M2Application.getDataComponent().getAccountService().getStatus()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onHelpdeskStatus, AccountSettingsActivity::logHelpdeskStatusError));
    }

    private void onAboutClick(View view) {
        showAboutDialog();
    }

    /** Ends the session at the cloud, clears the user's data and opens the login screen. */
    private void onLogoutClick(View view) {
        M2Application.authManager().applySettings(AuthorizationManagerImpl::openLoginScreen);
    }

    private void onBackClick(View view) {
        onBackPressed();
    }

    private void onChangeEmailClick(String email, View view) {
        startChangeEmail(email);
    }

    private void onChangePasswordClick(View view) {
        startChangePassword();
    }

    private void onFingerprintSwitchChanged(CompoundButton buttonView, boolean checked) {
        handleFingerprintSwitch(checked);
    }

    private void onHelpdeskStatus(UserStatus userStatus) throws Exception {
        applyHelpdeskStatus(userStatus.isHelpdeskEnabled());
    }

    private void onHelpdeskSwitchChanged(CompoundButton buttonView, boolean isChecked) {
        // Consumes the flag set by onHelpdeskSwitchError, so reverting the switch to checked is
        // not taken as the user turning access on.
        boolean getAndSet = ignoreSwitchCallback.getAndSet(false);
        if (getAndSet) {
            Logger2.debug(TAG, "onCheckedChanged()::Ignored");
        } else {
            if (isChecked) {
                // Turning on only opens the support access screen; no service call is made from
                // here.
                startSupportAccess();
            } else {
                // Turning off sends an end time of now plus 1000, formatted with DATE_FORMAT as
                // date, time with milliseconds and a numeric zone offset, together with two false
                // flags.
                TimeWindow timeWindow = TimeFactory.now().plus(1000);
                M2Application m2Application = M2Application.getDataComponent();
                disposables.add(m2Application.getAccountService().updateHelpdesk(false,
                        timeWindow.format(DATE_FORMAT), false)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(AccountSettingsActivity::logHelpdeskEnabled,
                                throwable -> onHelpdeskSwitchError(buttonView, throwable)));
            }
        }
    }

    private void onHelpdeskSwitchError(CompoundButton buttonView, Throwable throwable) throws Exception {
        Logger2.error(TAG, "setHelpdeskEnabled()::Failed: " + throwable.getMessage());
        // switch back without triggering the listener again
        ignoreSwitchCallback.set(true);
        // Checking the switch calls the listener again; the flag set above makes that call return
        // early instead of opening the support access screen.
        buttonView.setChecked(true);
    }

    private void onPasswordSetupClick(View view) {
        launchPasswordVerification();
    }

    private void onPinSetupClick(View view) {
        launchPinVerification();
    }

    private void onUserDetailsClick(View view) {
        startUserDetails();
    }

    public final void restoreFingerprintSwitch() {
        // The flag is set before the switch changes, so the resulting listener call is skipped
        // rather than treated as the user turning fingerprint on.
        ignoreFingerprintSwitch.set(true);
        binding.fingerprintRow.setEnabled(true);
        binding.fingerprintRow.setSwitchChecked(true);
    }

    public final void setActionsEnabled(Boolean isSupportAccessLimited) {
        // A null flag counts as not limited, leaving both rows enabled.
        if (isSupportAccessLimited == null) {
            isSupportAccessLimited = false;
        }
        // The parameter is inverted: true disables email and password changes. setupHelpdeskRows
        // passes true, so both rows start disabled until feature flags arrive; a flag of false
        // then enables them.
        binding.changePasswordRow.setEnabled(!isSupportAccessLimited);
        binding.emailRow.setEnabled(!isSupportAccessLimited);
    }

    public final void setupHelpdeskRows() {
        // With registry auth on, the credentials section is hidden and none of its account or
        // feature-flag requests run.
        if (M2Application.getAppConfig().isRegistryAuthEnabled()) {
            binding.credentialsSection.setVisibility(View.GONE);
            binding.credentialsHeader.setVisibility(View.GONE);
        } else {
            binding.changePasswordRow.setOnClickListener(this::onChangePasswordClick);
            disposables.add(M2Application.getDataComponent().getAccountService().getAccount()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(this::bindEmail,
                            t -> Logger2.error(TAG, "getAccount()::" + t.getMessage())));
            // Rows stay disabled until feature flags load; if that request fails they remain
            // disabled.
            setActionsEnabled(true);
            disposables.add(M2Application.getDataComponent().getAccountService().getFeatureFlags()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(this::applyFeatureFlags, AccountSettingsActivity::logFeatureFlagsError));
            binding.userDetailsRow.setOnClickListener(this::onUserDetailsClick);
        }
    }

    public final void setupRows() {
        binding.passwordSetupRow.setValueWithIcon("", ColorResolver.resolve(R.color.cool_gray),
                R.drawable.another_app);
        binding.passwordSetupRow.setOnClickListener(this::onPasswordSetupClick);
        binding.pinSetupRow.setValueWithIcon("", ColorResolver.resolve(R.color.cool_gray),
                R.drawable.another_app);
        binding.pinSetupRow.setOnClickListener(this::onPinSetupClick);
        // Version text is a fixed literal here.
        binding.versionRow.setValue("24.10.2", ColorResolver.resolve(R.color.dark));
    }

    public final void setupViews() {
        binding.backButton.setOnClickListener(this::onBackClick);
        // Called once from onCreate, so unlike the rows set up in onResume the support access
        // switch keeps the state read at creation.
        initSupportAccessSwitch();
        setupRows();
        binding.aboutRow.setOnClickListener(this::onAboutClick);
        binding.logoutRow.setOnClickListener(this::onLogoutClick);
    }

    public final void showAboutDialog() {
        AboutDialog dlg = new AboutDialog(this);
        dlg.show();
    }

    public final void startChangeEmail(String email) {
        Intent intent = ChangeEmailActivity.createIntent(AccountSettingsActivity.this, email);
        startActivity(intent);
        overridePendingTransition(R.anim.activity_in_from_right, R.anim.activity_out_to_left);
    }

    public final void startChangePassword() {
        Intent intent = ChangePasswordActivity.createIntent(this);
        startActivity(intent);
        overridePendingTransition(R.anim.activity_in_from_right, R.anim.activity_out_to_left);
    }

    public final void startSupportAccess() {
        startActivity(AllowSupportAccessWithEndTimeActivity.createIntent(this));
        overridePendingTransition(
                R.anim.activity_in_from_right, R.anim.activity_out_to_left);
    }

    public final void startUserDetails() {
        startActivity(UserDetailsActivity.createIntent(this));
        overridePendingTransition(R.anim.activity_in_from_right, R.anim.activity_out_to_left);
    }

    /**
     * Static so they can be passed to subscribe as method references; each one only logs.
     */
    public static void logFeatureFlagsError(Throwable e) throws Exception {
        Logger2.error(TAG, "getUserFeatureFlags()::" + e.getMessage());
    }

    public static void logHelpdeskEnabled() throws Exception {
        Logger2.debug(TAG, "setHelpdeskEnabled()::Success");
    }

    public static void logHelpdeskStatusError(Throwable e) throws Exception {
        Logger2.error(TAG, "getHelpdeskStatus()::" + e.getMessage());
    }
}
