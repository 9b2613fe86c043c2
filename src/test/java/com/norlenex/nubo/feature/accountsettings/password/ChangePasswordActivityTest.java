/*
 * Tests the two-step password change. NewPasswordFragment validates the new password and its
 * confirmation, and only a valid pair moves ChangePasswordActivity on to CurrentPasswordFragment.
 * There the current password is checked at the cloud before the change is saved. The outcome is
 * read from the CloudStub account's stored password, from verifyPassword on the account service,
 * and from WelcomeActivity being started after success. The helpers at the bottom fill and submit
 * the first step and wait for the second.
 */
package com.norlenex.nubo.feature.accountsettings.password;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;

import com.norlenex.nubo.R;
import com.norlenex.nubo.application.M2Application;
import com.norlenex.nubo.feature.accountsettings.SignedInCloud;
import com.norlenex.nubo.feature.welcome.WelcomeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import password.CurrentPasswordFragment;

/** Job: changing the password, confirmed with the current one, at the cloud stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ChangePasswordActivityTest {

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
    public void theNewPasswordIsSavedAfterTheCurrentOneIsChecked() {
        ChangePasswordActivity screen = Robolectric.buildActivity(ChangePasswordActivity.class).setup().get();
        // A matching new password and confirmation pass the first step.
        enterNewPassword(screen, "New-Pass-22", "New-Pass-22");

        CurrentPasswordFragment current = currentPasswordStep(screen);
        current.mBinding.passwordInput.setText("Demo-Pass-1");
        current.mBinding.submitButton.performClick();

        // A one-element array carries the class name out of the polling lambda; because
        // getNextStartedActivity removes each intent it returns, the name is kept once it has been
        // seen.
        String[] next = new String[1];
        signedIn.await("the next screen", () -> {
            Intent intent = shadowOf(app).getNextStartedActivity();
            if (intent != null) next[0] = intent.getComponent().getClassName();
            return next[0] != null;
        });
        assertEquals(WelcomeActivity.class.getName(), next[0]);
        // The cloud now stores the new password in place of the seeded one.
        assertEquals("New-Pass-22", signedIn.cloud.state().account.password);
        // read back: the cloud now accepts the new password as the current one
        assertTrue(M2Application.getDataComponent().getAccountService().verifyPassword("New-Pass-22").blockingGet());
    }

    @Test
    public void aWrongCurrentPasswordIsShownOnItsFieldAndNothingChanges() {
        ChangePasswordActivity screen = Robolectric.buildActivity(ChangePasswordActivity.class).setup().get();
        enterNewPassword(screen, "New-Pass-22", "New-Pass-22");
        CurrentPasswordFragment current = currentPasswordStep(screen);
        current.mBinding.passwordInput.setText("Not-The-Pass");
        current.mBinding.submitButton.performClick();

        // A wrong current password is reported asynchronously on that step's own error field.
        signedIn.await("the error", () -> current.mBinding.passwordError.getVisibility() == View.VISIBLE);
        assertEquals(screen.getString(R.string.WrongPasswordError), current.mBinding.passwordError.getText().toString());
        // The seeded password is unchanged, and no further screen was started.
        assertEquals("Demo-Pass-1", signedIn.cloud.state().account.password);
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void aConfirmationThatDiffersOrATooShortPasswordStopsAtTheFirstStep() {
        ChangePasswordActivity screen = Robolectric.buildActivity(ChangePasswordActivity.class).setup().get();
        // The confirmation differs only in its last character, so the error shows on the
        // confirmation field and the first step stays shown.
        NewPasswordFragment form = enterNewPassword(screen, "New-Pass-22", "New-Pass-23");
        assertEquals(View.VISIBLE, form.binding.confirmPasswordField.errorText.getVisibility());
        assertEquals(screen.getString(R.string.ConfirmPasswordDoesNotMatchPassword),
                form.binding.confirmPasswordField.errorText.getText().toString());
        assertTrue(screen.isDetailsShown());

        // The same form is reused; "short" fails with PasswordError on the new password field.
        enterNewPassword(screen, "short", "short");
        assertEquals(screen.getString(R.string.PasswordError), form.binding.newPasswordField.errorText.getText().toString());
        assertTrue(screen.isDetailsShown());

        // A password containing spaces is rejected as having invalid characters, even though both
        // fields match.
        enterNewPassword(screen, "with space 1", "with space 1");
        assertEquals(screen.getString(R.string.PasswordContainsInvalidCharacters),
                form.binding.newPasswordField.errorText.getText().toString());
        assertTrue(screen.isDetailsShown());
        // None of the three cases reached the cloud's credentials PATCH.
        assertFalse(signedIn.received("PATCH /rest/v2.3/users/self/credentials"));
    }

    /**
     * Finds the first-step fragment by its tag, fills both fields, submits, and idles the main
     * looper so any validation errors are in the views; the fragment is returned for the error
     * checks.
     */
    private NewPasswordFragment enterNewPassword(ChangePasswordActivity screen, String password, String confirmation) {
        NewPasswordFragment form = (NewPasswordFragment) screen.getSupportFragmentManager()
                .findFragmentByTag(NewPasswordFragment.TAG);
        form.binding.newPasswordField.input.setText(password);
        form.binding.confirmPasswordField.input.setText(confirmation);
        form.binding.saveButton.performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return form;
    }

    private CurrentPasswordFragment currentPasswordStep(ChangePasswordActivity screen) {
        // Polls until the container holds CurrentPasswordFragment, which appears only once the
        // first step has passed.
        signedIn.await("the current password step", () -> screen.getContainerFragment() instanceof CurrentPasswordFragment);
        return (CurrentPasswordFragment) screen.getContainerFragment();
    }
}
