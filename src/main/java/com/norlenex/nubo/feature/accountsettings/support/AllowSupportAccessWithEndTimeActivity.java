/*
 * Hosts AllowSupportAccessFragment and turns each reported duration code into an end timestamp.
 * The timestamp and the video flag are sent to the account service's updateHelpdesk with access
 * enabled. Both the success and the error callbacks only set the left-in, right-out transition
 * animation.
 */
package com.norlenex.nubo.feature.accountsettings.support;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import com.norlenex.nubo.R;
import com.norlenex.nubo.application.M2Application;
import com.norlenex.nubo.feature.accountsettings.base.BaseUserSettingsActivity;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.text.SimpleDateFormat;
import java.util.Date;

public class AllowSupportAccessWithEndTimeActivity extends BaseUserSettingsActivity implements AllowSupportAccessFragment.SupportAccessListener {

    public static final String TAG = "AllowSupportAccessWithEndTimeActivity";


    public static Intent createIntent(Context context) {
        return new Intent(context, AllowSupportAccessWithEndTimeActivity.class);
    }

    private void finishSuccessTransition() throws Exception {
        overridePendingTransition(R.anim.activity_in_from_left,
                R.anim.activity_out_to_right);
    }

    private void finishErrorTransition(Throwable throwable) throws Exception {
        overridePendingTransition(R.anim.activity_in_from_left,
                R.anim.activity_out_to_right);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment is added only on a first start; after recreation the fragment manager
        // brings it back.
        if (savedInstanceState == null) {
            showAllowAccessFragment();
        }

    }

    public final void showAllowAccessFragment() {
        fragmentManager.beginTransaction().setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE).add(R.id.container_fragment,
                AllowSupportAccessFragment.newInstance(),
                AllowSupportAccessFragment.TAG).commit();
    }


    @Override
    public String getToolbarTitle() {
        return getString(R.string.Helpdesk);
    }

    @Override
    public boolean isDetailsShown() {
        return false;
    }

    @Override
    public void onAccessResult(boolean accessGranted) {

    }

    @Override
    public void onSupportAccessRequested(Integer time, boolean showVideo) {
        // The pattern gives local time with milliseconds and a numeric zone offset such as +0100.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
        Date now = new Date();

        // A code outside 0 to 4 leaves endDate at the current time.
        Date endDate = new Date();

        switch (time) {
            case 0:
                // no time limit: an end date far in the future
                endDate = new Date(now.getTime() * 99);
                break;
            case 1:
                // Offsets are in milliseconds: 4 * 60 * 60 * 1000 = 14,400,000 ms is four hours.
                // The int product stays well inside range even at 48 hours (172,800,000).
                endDate = new Date(now.getTime() + 4 * 60 * 60 * 1000);
                break;
            case 2:
                endDate = new Date(now.getTime() + 12 * 60 * 60 * 1000);
                break;
            case 3:
                endDate = new Date(now.getTime() + 24 * 60 * 60 * 1000);
                break;
            case 4:
                endDate = new Date(now.getTime() + 48 * 60 * 60 * 1000);
                break;
        }

        // The first argument, true, turns access on. Each call, including the automatic one when
        // the fragment's view is created, issues a new request.
        disposables.add(M2Application.getComponent().getAccountService()
                .updateHelpdesk(true, sdf.format(endDate), showVideo)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::finishSuccessTransition, this::finishErrorTransition));
    }
}
