package com.norlenex.nubo.feature.walkthrough;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.norlenex.nubo.R;
import com.norlenex.nubo.application.M2Application;
import com.norlenex.nubo.feature.walkthrough.page.WalkthroughPage;
import com.norlenex.nubo.feature.walkthrough.page.WalkthroughWelcomePage;

import java.util.Arrays;
import java.util.List;

import onboarding.OnboardingState;

/**
 * The first-run walkthrough: swipeable pages, each made by its {@link WalkthroughPage}. Seeing it
 * once marks it shown, so {@link OnboardingState} no longer asks for it.
 */
public class WalkthroughActivity extends AppCompatActivity {

    public static Intent createIntent(Context context) {
        return new Intent(context, WalkthroughActivity.class);
    }

    /** The pages in the order they are shown. */
    public static List<WalkthroughPage> pages() {
        return Arrays.asList(
                WalkthroughWelcomePage.createWelcomePage(R.drawable.splash_logo, R.color.walkthrough_overlay),
                WalkthroughPage.create(R.drawable.splash_logo, R.color.walkthrough_overlay,
                        R.string.WalkthroughZonesTitle, R.string.WalkthroughZonesMessage),
                WalkthroughPage.create(R.drawable.splash_logo, R.color.walkthrough_overlay,
                        R.string.WalkthroughEventsTitle, R.string.WalkthroughEventsMessage));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        List<WalkthroughPage> pages = pages();
        ViewPager pager = new ViewPager(this);
        pager.setId(View.generateViewId());
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager(),
                FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @NonNull
            @Override
            public Fragment getItem(int position) {
                return pages.get(position).createFragment();
            }

            @Override
            public int getCount() {
                return pages.size();
            }
        });
        setContentView(pager);
        M2Application.getPreferences().edit().putBoolean(OnboardingState.KEY_WALKTHROUGH_SHOWN, true).apply();
    }
}
