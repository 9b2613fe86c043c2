package com.norlenex.nubo.feature.zones.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.klinker.android.peekview.PeekViewActivity;

import app.zones2.ZonesDashboardFragment;

/** The list of the account's zones: hosts the zones dashboard fragment, which peeks at cameras. */
public class ZonesDashboardActivity extends PeekViewActivity {

    public static Intent createIntent(Context context) {
        return new Intent(context, ZonesDashboardActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            ZonesDashboardFragment fragment = new ZonesDashboardFragment();
            fragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, fragment, ZonesDashboardFragment.TAG)
                    .commit();
        }
    }
}
