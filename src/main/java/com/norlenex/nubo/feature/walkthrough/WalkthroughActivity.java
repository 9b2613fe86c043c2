/*
 * Builds the walkthrough screen in code, with no layout file. A ViewPager is fed by a
 * FragmentPagerAdapter over pages(), and a Continue button sits below it. The button becomes
 * visible only when the last page is selected, and its click starts the first screen through
 * Navigator and closes this activity. The shown flag is written in onCreate, so it is set as soon
 * as the activity is created, even if the user never presses Continue.
 */
package com.norlenex.nubo.feature.walkthrough;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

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
import screennav.Navigator;
import screennav.ScreenId;

/**
 * The first-run walkthrough: swipeable pages, each made by its {@link WalkthroughPage}, and on the
 * last one a button on to the app's first screen. Seeing it once marks it shown, so
 * {@link OnboardingState} no longer asks for it.
 */
public class WalkthroughActivity extends AppCompatActivity {

    public static Intent createIntent(Context context) {
        return new Intent(context, WalkthroughActivity.class);
    }

    /** The pages in the order they are shown. */
    public static List<WalkthroughPage> pages() {
        // The list's order is the swipe order. Its size drives both getCount and the last-page
        // check, so an added page moves the Continue button onto the new last one.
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
        // FragmentPagerAdapter attaches its fragments to the pager by the pager's id, so a pager
        // created in code needs one. generateViewId gives an id that does not clash with resource
        // ids.
        pager.setId(View.generateViewId());
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager(),
                FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @NonNull
            @Override
            public Fragment getItem(int position) {
                // FragmentPagerAdapter calls getItem only when it has no fragment for that
                // position yet, so each page's fragment is normally created once.
                return pages.get(position).createFragment();
            }

            @Override
            public int getCount() {
                return pages.size();
            }
        });
        // After the last page, the button leads on to the app's first screen (seen, so the zones dashboard).
        Button next = new Button(this);
        next.setText(R.string.Continue);
        // Hidden at start. The page listener below is the only place that shows it.
        next.setVisibility(View.GONE);
        next.setOnClickListener(v -> {
            Navigator.INSTANCE.startScreen(ScreenId.FIRST_SCREEN);
            finish();
        });
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // With the three pages from pages(), only index 2 shows the button, and swiping
                // back to 0 or 1 hides it again.
                next.setVisibility(position == pages.size() - 1 ? View.VISIBLE : View.GONE);
            }
        });
        LinearLayout screen = new LinearLayout(this);
        screen.setOrientation(LinearLayout.VERTICAL);
        // Height 0 with weight 1 lets the pager take all the space the button leaves.
        screen.addView(pager, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
        screen.addView(next);
        setContentView(screen);
        // apply writes the flag in the background, while the in-memory preferences see it at once.
        M2Application.getPreferences().edit().putBoolean(OnboardingState.KEY_WALKTHROUGH_SHOWN, true).apply();
    }
}
