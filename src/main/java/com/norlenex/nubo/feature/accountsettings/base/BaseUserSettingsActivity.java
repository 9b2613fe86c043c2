/*
 * Shared shell for the account settings activities. onCreate inflates the common layout, takes the
 * account repository and the permission gate from the application components, and fills the
 * toolbar title and back button from subclass hooks. Access outcomes from the gate's callback and
 * from onActivityResult both end in the abstract onAccessResult. The activity owns one error
 * dialog and the disposables, and releases both in onDestroy.
 */
package com.norlenex.nubo.feature.accountsettings.base;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.norlenex.nubo.R;
import com.norlenex.nubo.application.M2Application;
import com.norlenex.nubo.feature.common.basetrackedactivites.BaseTrackedActionBarActivity;

import app.api.AccountRepository;
import dialog.AlertDialogBuilder;
import fingerprint2.LoggingFingerprintCallback;
import app.contract.LocationPermissionGate;

import io.reactivex.disposables.CompositeDisposable;

public abstract class BaseUserSettingsActivity extends BaseTrackedActionBarActivity {

    /**
     * Subclasses add their subscriptions here; onDestroy clears them, and clear, unlike dispose,
     * leaves the container usable afterwards.
     */
    public final CompositeDisposable disposables = new CompositeDisposable();
    public LocationPermissionGate accountSettings;
    public FragmentManager fragmentManager;
    public AccountRepository userRepository;

    /**
     * Holds at most one error dialog, because showError dismisses the previous one before building
     * a new one.
     */
    public Dialog errorDialog;


    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only the gate's request code is handled here. RESULT_OK means access was granted, and
        // any other result code means it was denied.
        if (requestCode == LocationPermissionGate.REQUEST_CODE) {
            onAccessResult(resultCode == Activity.RESULT_OK);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        // This check runs after super has handled the press, so it sees the state the press left
        // behind; when the details screen is reported, the left-in/right-out slide is applied.
        if (isDetailsShown()) {
            overridePendingTransition(R.anim.activity_in_from_left, R.anim.activity_out_to_right);
        }
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base_user_settings);
        this.fragmentManager = getSupportFragmentManager();
        // Both collaborators must be set here before verifyAccess or any subclass code uses them.
        userRepository = M2Application.getDataComponent().getAccountService();
        accountSettings = M2Application.getAppComponent().getAccessManager();

        ((TextView) findViewById(R.id.toolbar_title_view)).setText(getToolbarTitle());


        findViewById(R.id.back_view).setOnClickListener(this::onBackClick);
    }

    @Override
    public void onDestroy() {
        // Clearing subscriptions and dismissing the dialog before super keeps late callbacks away
        // from a destroyed activity and stops the dialog from outliving its window.
        disposables.clear();
        if (errorDialog != null) {
            errorDialog.dismiss();
        }
        super.onDestroy();
    }

    public Fragment getContainerFragment() {
        return getSupportFragmentManager().findFragmentById(R.id.container_fragment);
    }

    public void verifyAccess() {
        // Prompts only when the app config leaves the check on and the gate reports both
        // shouldShowRationale and isEnabled; any other combination reports denied at once, without
        // a prompt.
        if (!M2Application.getAppConfig().isAccessCheckDisabled() && accountSettings.shouldShowRationale()
                && accountSettings.isEnabled()) {
            // Only the success and user-cancel overrides call onAccessResult from this callback.
            accountSettings.requestPermission(this, new LoggingFingerprintCallback() {
                @Override
                public void onSucceeded() {
                    super.onSucceeded();
                    onAccessResult(true);
                }

                @Override
                public void onCanceledByUser() {
                    super.onCanceledByUser();
                    onAccessResult(false);
                }
            });
        } else {
            onAccessResult(false);
        }
    }

    public void showError(final Throwable throwable) {
        if (errorDialog != null) {
            errorDialog.dismiss();
        }
        // The message comes from the throwable, and the button closes the dialog through
        // dismissErrorDialog.
        errorDialog = new AlertDialogBuilder(this)
                           .applyDefaults()
                           .setTitle(getString(R.string.Error))
                           .setMessage(throwable.getMessage())
                           .setButtonText(getString(R.string.GotIt))
                           .setOnButtonClick(this::dismissErrorDialog)
                           .build();

        errorDialog.show();
    }

    /**
     * Subclasses return true when the container shows their main details fragment; onBackPressed
     * uses it to choose the exit animation.
     */
    public abstract boolean isDetailsShown();

    public abstract void onAccessResult(boolean hasAccess);

    public abstract String getToolbarTitle();


    private void onBackClick(final View view) {
        onBackPressed();
    }

    private void dismissErrorDialog() {
        errorDialog.dismiss();
    }

}
