/*
 * Drives an email change in two steps. NewEmailFragment hands the typed address to
 * onNewEmailEntered, which keeps it in pendingEmail and calls the inherited verifyAccess.
 * onAccessResult then either updates the address at once or stacks a CurrentPasswordFragment over
 * the hidden form, and that fragment's submitted password is verified before the same update runs.
 * Both paths end in onEmailChangeSuccess, which posts navigation to the welcome screen, or in
 * handleError. pendingEmail is saved and restored across recreation so the later steps still have
 * the address.
 */
package com.norlenex.nubo.feature.accountsettings.email;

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

public class ChangeEmailActivity extends BaseUserSettingsActivity implements NewEmailFragment.NewEmailListener,
        CurrentPasswordFragment.Listener {

    public static final String TAG = "ChangePasswordActivity";

    private static final String KEY_PENDING_EMAIL = "pending_email";

    /**
     * Null until an address is entered; both update paths send whatever it holds to updateEmail.
     */
    public String pendingEmail;

    /**
     * The current address travels under the "CURRENT_EMAIL" extra, which onCreate reads back on a
     * first start to prefill the form.
     */
    public static Intent createIntent(Context context, String currentEmail) {
        Intent intent = new Intent(context, ChangeEmailActivity.class);
        intent.putExtra("CURRENT_EMAIL", currentEmail);
        return intent;
    }

    public static void openAccountScreen() {
        Navigator.INSTANCE.startScreen(ScreenId.WELCOME);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A null bundle means a first start, so the form is added. After recreation the fragment
        // manager restores its fragments itself, and adding again would stack a second form, so
        // only the pending address is restored.
        if (savedInstanceState == null) {
            String currentEmail = getIntent().getStringExtra("CURRENT_EMAIL");
            showNewEmailFragment(currentEmail);
        } else {
            pendingEmail = savedInstanceState.getString(KEY_PENDING_EMAIL);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(KEY_PENDING_EMAIL, pendingEmail);
    }

    @Override
    public void onNewEmailEntered(String newEmail) {
        pendingEmail = newEmail;
        verifyAccess();
    }

    /**
     * Maps the result of verifyPassword to the update: true starts updateEmail, while false yields
     * an IOException carrying the wrong-password text, which handleError shows inside the password
     * fragment.
     */
    public final Completable changeEmailIfCorrect(boolean correct) {
        if (correct) {
            return userRepository.updateEmail(pendingEmail);
        }
        return Completable.error(new IOException(getString(R.string.WrongPasswordError)));
    }

    @Override
    public void onPasswordSubmitted(String password) {
        // Verifies the password, then updates only if it matched. Results are observed on the main
        // thread because both callbacks touch fragments and views.
        disposables.add(userRepository.verifyPassword(password)
                .flatMapCompletable(this::changeEmailIfCorrect)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onEmailChangeSuccess, this::handleError));
    }

    public final void onEmailChangeSuccess() {
        // Navigation is handed to the application's post instead of being run inside the
        // subscriber callback.
        M2Application.getInstance().post(ChangeEmailActivity::openAccountScreen);
    }

    public final void showNewEmailFragment(String email) {
        fragmentManager.beginTransaction()
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE)
                .add(R.id.container_fragment, NewEmailFragment.newInstance(email),
                        NewEmailFragment.TAG)
                .commit();
    }

    public final void showCurrentPasswordFragment() {
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // The password screen is added above the form and put on the back stack, so pressing back
        // pops it and, by reversing the transaction, shows the hidden email form again.
        fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                .add(R.id.container_fragment,
                        CurrentPasswordFragment.newInstance(getString(R.string.PleaseEnterYourPasswordForEmailPassword)),
                        "CurrentPasswordFragment")
                .addToBackStack(null);

        // If no form is found by tag, the transaction still adds the password screen without
        // hiding anything.
        NewEmailFragment newEmailFragment = (NewEmailFragment) fragmentManager.findFragmentByTag(NewEmailFragment.TAG);
        if (newEmailFragment != null) {
            fragmentTransaction.hide(newEmailFragment);
        }
        fragmentTransaction.commit();
    }

    /**
     * Only an IOException while the password screen is on top is shown inline, for example the
     * wrong-password error from changeEmailIfCorrect. Any other error, or the same error while the
     * email form shows, goes to the base class showError.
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
        return getString(R.string.Email);
    }

    @Override
    public boolean isDetailsShown() {
        // True while the email form fills the container, false once the password screen covers it.
        return getContainerFragment() instanceof NewEmailFragment;
    }

    @Override
    public void onAccessResult(boolean accessGranted) {
        // Granted access skips the password step and updates at once; otherwise the password
        // screen is shown with the keyboard raised.
        if (accessGranted) {
            disposables.add(userRepository.updateEmail(pendingEmail)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(this::onEmailChangeSuccess, this::handleError));
        } else {
            showCurrentPasswordFragment();
            util.Navigator.showKeyboard(this);
        }
    }
}
