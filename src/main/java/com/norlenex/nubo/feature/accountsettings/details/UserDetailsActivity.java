/*
 * Hosts the personal details flow inside the shared settings shell. When UserDetailsFragment asks
 * for a country change, this activity adds ChooseCountryFragment on the back stack and hides the
 * details underneath. When a country is picked, it pushes the ISO code into the details fragment
 * and then pops the picker, which shows the details again.
 */
package com.norlenex.nubo.feature.accountsettings.details;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import com.norlenex.nubo.R;
import com.norlenex.nubo.feature.accountsettings.base.BaseUserSettingsActivity;

import util.Navigator;

public class UserDetailsActivity extends BaseUserSettingsActivity implements UserDetailsFragment.CountryChangeListener,
                                                                             ChooseCountryFragment.CountryPickerListener {

    public static final String TAG = "UserDetailsActivity";

    public static Intent createIntent(final Context context) {
        return new Intent(context, UserDetailsActivity.class);
    }


    @Override
    public void onCountryChangeRequested(final String countryCode) {
        openCountryPicker(countryCode);

        Navigator.afterNavigation(this);
    }


    @Override
    public void onCountryPicked(final String countryCode) {
        // The code is pushed in before the pop, so the form already shows the new country when it
        // reappears.
        updateSelectedCountry(countryCode);
        onBackPressed();
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On recreation the fragment manager restores the existing fragments, so adding only on a
        // fresh start avoids a second details fragment.
        if (savedInstanceState == null) {
            showUserDetails();
        }
    }

    @Override
    public void onAccessResult(final boolean hasAccess) {

    }

    @Override
    public String getToolbarTitle() {
        return getString(R.string.PersonalDetails);
    }

    @Override
    public boolean isDetailsShown() {
        // True when the container's current fragment is the details form and not the picker.
        return getContainerFragment() instanceof UserDetailsFragment;
    }

    public final void showUserDetails() {
        // No country argument is passed, so the form shows the country loaded from the account.
        fragmentManager.beginTransaction()
            .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE)
            .add(R.id.container_fragment, UserDetailsFragment.newInstance(null), UserDetailsFragment.FRAGMENT_TAG)
            .commit();
    }

    public final void openCountryPicker(final String countryCode) {
        // add to backstack back to the fragment
        final FragmentTransaction ft = fragmentManager.beginTransaction();
        // The picker is added, not replaced, and recorded on the back stack, so popping it removes
        // the picker and undoes the hide below as well.
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
        .add(R.id.container_fragment, ChooseCountryFragment.newInstance(countryCode), ChooseCountryFragment.FRAGMENT_TAG)
        .addToBackStack(null);
        // Hiding keeps the details fragment and its typed text alive while the picker covers it.
        final UserDetailsFragment detailsFragment = (UserDetailsFragment) fragmentManager.findFragmentByTag(UserDetailsFragment.FRAGMENT_TAG);

        if (detailsFragment != null) {
            ft.hide(detailsFragment);
        }

        ft.commit();
    }

    public final void updateSelectedCountry(final String newCountryCode) {
        // Looked up by tag; if no such fragment exists, the picked code is dropped.
        final UserDetailsFragment detailsFragment = (UserDetailsFragment) fragmentManager.findFragmentByTag(UserDetailsFragment.FRAGMENT_TAG);

        if (detailsFragment != null) {
            detailsFragment.setCountryCode(newCountryCode);
        }
    }
}
