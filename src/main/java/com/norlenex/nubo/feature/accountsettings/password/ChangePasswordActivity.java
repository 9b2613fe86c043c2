/*
 * Drives a password change in two steps. NewPasswordFragment hands the confirmed new password to
 * onPasswordEntered, which keeps it in pendingPassword and calls the inherited verifyAccess.
 * onAccessResult then either updates the password at once or stacks a CurrentPasswordFragment over
 * the hidden form, and the old password entered there is verified before the same update runs.
 * Success posts navigation to the welcome screen; errors go through handleError. pendingPassword
 * is saved and restored across recreation.
 */
package com.norlenex.nubo.feature.accountsettings.password;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.norlenex.nubo.R;
import com.norlenex.nubo.application.M2Application;
import com.norlenex.nubo.feature.accountsettings.base.BaseUserSettingsActivity;

import io.reactivex.Completable;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.io.IOException;

import password.CurrentPasswordFragment;


import screennav.Navigator;
import screennav.ScreenId;

public class ChangePasswordActivity extends BaseUserSettingsActivity implements NewPasswordFragment.NewPasswordListener,
        CurrentPasswordFragment.Listener {

    public static final String TAG = "ChangePasswordActivity";

    private static final String KEY_PENDING_PASSWORD = "pending_password";

    /**
     * Holds the new password between the form and the later update; onSaveInstanceState writes it
     * into the saved bundle.
     */
    public String pendingPassword;

    public static Intent createIntent(Context context) {
        return new Intent(context, ChangePasswordActivity.class);
    }

    public static void openAccountScreen() {
        Navigator.INSTANCE.startScreen(ScreenId.WELCOME);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The form is added only on a first start, because the fragment manager restores fragments
        // after recreation and adding again would duplicate it.
        if (savedInstanceState == null) {
            showNewPasswordFragment();
        } else {
            pendingPassword = savedInstanceState.getString(KEY_PENDING_PASSWORD);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(KEY_PENDING_PASSWORD, pendingPassword);
    }

    @Override
    public void onPasswordEntered(String password) {
        pendingPassword = password;
        verifyAccess();
    }

    /**
     * Maps verifyPassword's result to the update: true sends pendingPassword to updatePassword,
     * while false fails with an IOException holding the wrong-password text.
     */
    public final Completable changePasswordIfCorrect(boolean correct) {
        if (correct) {
            return userRepository.updatePassword(pendingPassword);
        }
        return Completable.error(new IOException(getString(R.string.WrongPasswordError)));
    }

    @Override
    public void onPasswordSubmitted(String password) {
        // The password checked here is the current one, not pendingPassword. The update runs only
        // after it verifies, and results come back on the main thread for the fragment and view
        // work.
        disposables.add(userRepository.verifyPassword(password)
                .flatMapCompletable(this::changePasswordIfCorrect)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onPasswordChangeSuccess, this::handleError));
    }

    public final void onPasswordChangeSuccess() {
        // Navigation is handed to the application's post instead of being run inside the
        // subscriber callback.
        M2Application.getInstance().post(ChangePasswordActivity::openAccountScreen);
    }

    public final void showNewPasswordFragment() {
        fragmentManager.beginTransaction()
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE)
                .add(R.id.container_fragment, NewPasswordFragment.newInstance(),
                        NewPasswordFragment.TAG)
                .commit();
    }

    public final void showCurrentPasswordFragment() {
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // The password screen is put on the back stack, so pressing back pops it and reverses the
        // hide, showing the new-password form again.
        fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                .add(R.id.container_fragment,
                        CurrentPasswordFragment.newInstance(getString(R.string.PleaseEnterYourPasswordForUpdatingPassword)),
                        "CurrentPasswordFragment")
                .addToBackStack(null);

        // If no form is found by tag, nothing is hidden, but the password screen is still added.
        NewPasswordFragment newPasswordFragment = (NewPasswordFragment) fragmentManager.findFragmentByTag(NewPasswordFragment.TAG);
        if (newPasswordFragment != null) {
            fragmentTransaction.hide(newPasswordFragment);
        }
        fragmentTransaction.commit();
    }

    /**
     * A wrong-password IOException shows inside CurrentPasswordFragment while it is on top; every
     * other case falls through to the base showError.
     */
    public final void handleError(Throwable throwable) {
        Fragment fragment = getContainerFragment();
        if (fragment instanceof CurrentPasswordFragment && throwable instanceof IOException) {
            CurrentPasswordFragment currentPasswordFragment = (CurrentPasswordFragment) fragment;
            currentPasswordFragment.showError(throwable.getMessage());
        } else {
            showError(throwable);
        }
    }

    @Override
    public String getToolbarTitle() {
        return getString(R.string.Password);
    }

    @Override
    public boolean isDetailsShown() {
        // True only while the new-password form is the container fragment.
        return getContainerFragment() instanceof NewPasswordFragment;
    }

    @Override
    public void onAccessResult(boolean accessGranted) {
        // Granted access updates directly; otherwise the user must first confirm the current
        // password, so its screen opens with the keyboard shown.
        if (accessGranted) {
            disposables.add(userRepository.updatePassword(pendingPassword)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(this::onPasswordChangeSuccess, this::handleError));
        } else {
            showCurrentPasswordFragment();
            util.Navigator.showKeyboard(this);
        }
    }

}
