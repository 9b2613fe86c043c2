/*
 * Tests the personal details form inside UserDetailsActivity against a signed-in CloudStub. After
 * the UserDetailsFragment has loaded the account, fields are edited through its binding and the
 * country is chosen in ChooseCountryFragment. Saving is checked both by the recorded PATCH request
 * and by reading the account back through the account service. The country list is a RecyclerView,
 * so a row only exists after the list is scrolled, the main looper idled and a layout forced.
 * Locking of the form depends on the featureFlags answer, which arrives asynchronously and is
 * awaited.
 */
package com.norlenex.nubo.feature.accountsettings.details;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norlenex.nubo.R;
import com.norlenex.nubo.application.M2Application;
import com.norlenex.nubo.feature.accountsettings.SignedInCloud;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Locale;

import account.model.RegistrationRequest;
import account.model.UserProfile;
import login.task.DemoLoginTask;

/** Job: editing the personal details (name, phone, company, country) at the cloud stand-in. */
@RunWith(RobolectricTestRunner.class)
public class UserDetailsActivityTest {

    /**
     * Started and signed in before each test, and stopped in teardown.
     */
    private SignedInCloud signedIn;

    @Before
    public void signIn() throws Exception {
        // Country rows are looked up by their English names, so the default locale is fixed before
        // the list is built.
        Locale.setDefault(Locale.ENGLISH);
        signedIn = SignedInCloud.start();
    }

    @After
    public void stopTheStandIn() {
        signedIn.stop();
    }

    @Test
    public void theEditedDetailsAndThePickedCountryAreSavedAtTheCloud() {
        UserDetailsActivity screen = Robolectric.buildActivity(UserDetailsActivity.class).setup().get();
        // Waits until the form has been filled from the cloud before the prefilled fields are
        // read.
        UserDetailsFragment form = loaded(screen);
        assertEquals("Dana", form.binding.firstNameInput.editText.getText().toString());
        assertEquals("+31 20 555 0100", form.binding.phoneInput.editText.getText().toString());

        form.binding.firstNameInput.editText.setText("Dina");
        form.binding.lastNameInput.editText.setText("Doe");
        form.binding.phoneInput.editText.setText("+49 30 1234");
        form.binding.companyInput.editText.setText("Acme");

        // the country row opens the picker; picking a name returns its ISO code to the form
        form.binding.countryView.performClick();
        // Idling the main looper lets the fragment transaction to the country picker complete.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen.getContainerFragment() instanceof ChooseCountryFragment);
        // The country already on the account is marked by a visible check image with a drawable.
        ImageView check = shownRow(screen, "Netherlands").findViewById(R.id.iv_selected);
        assertTrue("the current country shows its check", check.getVisibility() == View.VISIBLE && check.getDrawable() != null);
        pickCountry(screen, "Germany");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen.isDetailsShown());
        // Picking the German row closes the picker and stores the ISO code, not the shown name, in
        // the form.
        assertEquals("DE", form.countryCode);

        form.binding.saveButton.performClick();
        signedIn.await("the details saved", () -> signedIn.received("PATCH /rest/v2.3/users/self/details"));
        // Waiting for the progress dialog to close ensures saving has finished before the
        // read-back below.
        signedIn.await("the progress dialog closed", () -> !form.savingDialog.isShowing());

        // blockingGet fetches the profile and the details from the cloud, so these assertions
        // check what the server stored, not what the form holds.
        UserProfile profile = M2Application.getDataComponent().getAccountService().getAccount().blockingGet();
        RegistrationRequest details = M2Application.getDataComponent().getAccountService().getDetails().blockingGet();
        assertEquals("Dina", profile.getFirstName());
        assertEquals("Doe", profile.getLastName());
        assertEquals("+49 30 1234", details.getPhone());
        assertEquals("Acme", details.getCompanyName());
        assertEquals("DE", details.getCountry());
    }

    @Test
    public void theServerFlagLocksTheForm() {
        // the demo guest's flag locks the form, whatever the main account's flags say
        signedIn.signInAs(signedIn.cloud.state().user(new DemoLoginTask().username));
        UserDetailsActivity screen = Robolectric.buildActivity(UserDetailsActivity.class).setup().get();
        UserDetailsFragment form = loaded(screen);
        signedIn.await("the feature flags", () -> signedIn.received("GET /rest/v2.4/users/self/featureFlags"));
        // The flags request is seen first; the test then polls until the answer disables the save
        // button.
        signedIn.await("the form locked", () -> !form.binding.saveButton.isEnabled());
        assertFalse(form.binding.firstNameInput.editText.isEnabled());
        assertFalse(form.binding.phoneInput.editText.isEnabled());
        assertFalse(form.binding.countryView.isEnabled());
    }

    @Test
    public void withoutTheFlagTheFormIsEditable() {
        UserDetailsActivity screen = Robolectric.buildActivity(UserDetailsActivity.class).setup().get();
        UserDetailsFragment form = loaded(screen);
        // locked until the flags arrive, then unlocked
        signedIn.await("the form unlocked", () -> form.binding.saveButton.isEnabled());
        // The other inputs are unlocked together with the save button.
        assertTrue(form.binding.companyInput.editText.isEnabled());
    }

    @Test
    public void anInvalidFieldIsShownAndNothingIsSaved() {
        UserDetailsActivity screen = Robolectric.buildActivity(UserDetailsActivity.class).setup().get();
        UserDetailsFragment form = loaded(screen);

        // A one-letter first name fails validation, and the FirstNameError text is shown under
        // that field.
        form.binding.firstNameInput.editText.setText("D");
        form.binding.saveButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, form.binding.firstNameInput.errorText.getVisibility());
        assertEquals(screen.getString(R.string.FirstNameError), form.binding.firstNameInput.errorText.getText().toString());

        form.binding.firstNameInput.editText.setText("Dana");
        // With the name corrected, a phone value made of words fails validation in turn.
        form.binding.phoneInput.editText.setText("call me");
        form.binding.saveButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, form.binding.phoneInput.errorText.getVisibility());
        assertFalse(signedIn.received("PATCH /rest/v2.3/users/self"));
    }

    /**
     * Finds the details fragment by its tag and waits until phoneField is set, which marks the
     * details as loaded.
     */
    private UserDetailsFragment loaded(UserDetailsActivity screen) {
        UserDetailsFragment form = (UserDetailsFragment) screen.getSupportFragmentManager()
                .findFragmentByTag(UserDetailsFragment.FRAGMENT_TAG);
        signedIn.await("the details loaded", () -> form.phoneField != null);
        return form;
    }

    private void pickCountry(UserDetailsActivity screen, String name) {
        shownRow(screen, name).performClick();
    }

    /**
     * Returns the bound row for a country name. The name's index in the adapter's list is scrolled
     * to, and the list is laid out at 1080 by 1920 so a view holder exists for that position. A
     * name not in the list gives index -1, and no holder is found.
     */
    private View shownRow(UserDetailsActivity screen, String name) {
        RecyclerView list = screen.getContainerFragment().getView().findViewById(R.id.recycler_countries);
        CountryAdapter adapter = (CountryAdapter) list.getAdapter();
        int position = adapter.countries.indexOf(name);
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        // Without an explicit measure and layout, the RecyclerView binds no rows here, and
        // findViewHolderForAdapterPosition would return null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(position);
        // Confirms that the holder at the position shows the requested name.
        assertEquals(name, ((TextView) row.itemView.findViewById(R.id.text_country_name)).getText().toString());
        return row.itemView;
    }
}
