/*
 * Tests the two-step e-mail change. NewEmailFragment is prefilled from the intent built by
 * ChangeEmailActivity.createIntent and validates the new address. A valid address moves the screen
 * on to CurrentPasswordFragment, whose submit checks the password at the cloud and saves the
 * change. Success is judged by WelcomeActivity being started and by reading the account back from
 * the cloud; a rejected address must leave the cloud unchanged.
 */
package com.norlenex.nubo.feature.accountsettings.email;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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

/** Job: changing the e-mail address, confirmed with the current password, at the cloud stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ChangeEmailActivityTest {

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
    public void theNewAddressIsSavedAfterTheCurrentPasswordIsChecked() {
        ChangeEmailActivity screen = Robolectric.buildActivity(ChangeEmailActivity.class,
                ChangeEmailActivity.createIntent(app, "demo@example.com")).setup().get();
        NewEmailFragment form = (NewEmailFragment) screen.getSupportFragmentManager().findFragmentByTag(NewEmailFragment.TAG);
        // The address passed in the intent is prefilled in the field.
        assertEquals("demo@example.com", form.binding.emailField.input.getText().toString());

        // Surrounding spaces are entered on purpose; the address read back at the end has none, so
        // it is trimmed before saving.
        form.binding.emailField.input.setText("  dana@example.org ");
        form.binding.saveButton.performClick();
        // The password step appears asynchronously, so the container fragment is polled.
        signedIn.await("the current password step", () -> screen.getContainerFragment() instanceof CurrentPasswordFragment);
        CurrentPasswordFragment current = (CurrentPasswordFragment) screen.getContainerFragment();
        current.mBinding.passwordInput.setText("Demo-Pass-1");
        current.mBinding.submitButton.performClick();

        String[] next = new String[1];
        // The class name is kept in next because getNextStartedActivity removes each intent it
        // returns; polling stops once any screen has started.
        signedIn.await("the next screen", () -> {
            Intent intent = shadowOf(app).getNextStartedActivity();
            if (intent != null) next[0] = intent.getComponent().getClassName();
            return next[0] != null;
        });
        assertEquals(WelcomeActivity.class.getName(), next[0]);
        // The credentials request shows that the current password was checked at the cloud.
        assertTrue(signedIn.received("GET /rest/v2.3/users/self/credentials"));
        // read back from the cloud
        assertEquals("dana@example.org",
                M2Application.getDataComponent().getAccountService().getAccount().blockingGet().getEmail());
    }

    @Test
    public void aMalformedAddressIsRejectedBeforeAnythingIsSent() {
        ChangeEmailActivity screen = Robolectric.buildActivity(ChangeEmailActivity.class,
                ChangeEmailActivity.createIntent(app, "demo@example.com")).setup().get();
        NewEmailFragment form = (NewEmailFragment) screen.getSupportFragmentManager().findFragmentByTag(NewEmailFragment.TAG);

        // An address with no at sign fails the format check.
        form.binding.emailField.input.setText("dana.example.org");
        form.binding.saveButton.performClick();
        // Idling the main looper lets the validation result reach the view.
        shadowOf(android.os.Looper.getMainLooper()).idle();

        assertEquals(View.VISIBLE, form.binding.emailField.errorText.getVisibility());
        assertEquals(screen.getString(R.string.NotAWellFormedEmailAddress), form.binding.emailField.errorText.getText().toString());
        // The screen stays on the first step, and neither a credentials request nor a change of
        // address reaches the cloud.
        assertTrue(screen.isDetailsShown());
        assertFalse(signedIn.received("GET /rest/v2.3/users/self/credentials"));
        assertEquals("demo@example.com", signedIn.cloud.state().account.email);
    }
}
