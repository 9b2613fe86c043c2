/*
 * Hosts the zones dashboard fragment and routes its events. The fragment is added only on first
 * creation; after a recreation the fragment manager restores it. Every later access goes through
 * fragment(), which looks it up by tag. While the activity is resumed, zone taps from the fragment
 * open HomeActivity on that zone, and the search view in the options menu forwards each query to
 * the fragment's filter.
 */
package com.norlenex.nubo.feature.zones.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.widget.SearchView;

import com.klinker.android.peekview.PeekViewActivity;
import com.norlenex.nubo.R;
import com.norlenex.nubo.feature.accountsettings.AccountSettingsActivity;
import com.norlenex.nubo.feature.home.view.HomeActivity;

import app.zones2.ZonesDashboardFragment;
import io.reactivex.disposables.CompositeDisposable;

/**
 * The list of the account's zones: hosts the zones dashboard fragment, which peeks at cameras.
 * A tapped zone opens its home; the search field in the action bar filters the zones, and its
 * menu opens the account settings.
 */
public class ZonesDashboardActivity extends PeekViewActivity {

    /**
     * Holds the zone-tap subscription made in onResume. onPause clears it, which disposes it but
     * keeps the container usable for the next resume.
     */
    private final CompositeDisposable subscriptions = new CompositeDisposable();

    public static Intent createIntent(Context context) {
        return new Intent(context, ZonesDashboardActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A null state means first creation, so there is no restored fragment yet and no
        // notification event has been handled.
        if (savedInstanceState == null) {
            ZonesDashboardFragment fragment = new ZonesDashboardFragment();
            // The fragment receives the launch intent's extras as its arguments.
            fragment.setArguments(getIntent().getExtras());
            // commitNow adds the fragment synchronously, so the tag lookup in fragment() finds it
            // in onResume and in onCreateOptionsMenu.
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, fragment, ZonesDashboardFragment.TAG)
                    .commitNow();
            // Opened for a notification's event (the launch screen hands its extras on): Home opens it.
            if (getIntent().hasExtra(HomeActivity.EXTRA_NOTIFICATION_EVENT)) {
                // Only on first creation, so a rotation does not open the event again. Home is
                // started on top of this activity, so pressing back returns to the dashboard.
                startActivity(new Intent(this, HomeActivity.class).putExtras(getIntent()));
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A new subscription is made on every resume and cleared on every pause, so one tap never
        // opens Home twice.
        subscriptions.add(fragment().getZoneSubject().subscribe(zone -> startActivity(
                HomeActivity.createIntentWithZone(this, HomeActivity.TAB_HOME, zone.getId(), zone.getName()))));
    }

    @Override
    protected void onPause() {
        super.onPause();
        subscriptions.clear();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        SearchView searchView = new SearchView(this);
        searchView.setQueryHint(getString(R.string.SearchZones));
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Submitting applies the same filter as typing.
                return onQueryTextChange(query);
            }

            @Override
            public boolean onQueryTextChange(String query) {
                // An empty or null query counts as not filtering, so clearing the field turns the
                // flag off before filterZones runs.
                fragment().setFilterInProgress(!TextUtils.isEmpty(query));
                fragment().filterZones(query);
                return true;
            }
        });
        // The search item has no id, so onOptionsItemSelected never matches it. Only the account
        // settings item carries the id checked there.
        menu.add(R.string.SearchZones).setActionView(searchView).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        menu.add(Menu.NONE, R.id.menu_account_settings, Menu.NONE, R.string.AccountSettingsTitle);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_account_settings) {
            startActivity(AccountSettingsActivity.createIntent(this));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private ZonesDashboardFragment fragment() {
        // Returns null when no fragment has that tag, and none of its callers checks for that.
        return (ZonesDashboardFragment) getSupportFragmentManager().findFragmentByTag(ZonesDashboardFragment.TAG);
    }
}
