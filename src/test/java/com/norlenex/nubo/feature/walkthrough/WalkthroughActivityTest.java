package com.norlenex.nubo.feature.walkthrough;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import com.norlenex.nubo.LaunchedApp;
import com.norlenex.nubo.feature.zones.activity.ZonesDashboardActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import onboarding.OnboardingState;

/** The walkthrough shows its pages, leads on to the first screen after the last one and, once seen, is no longer asked for. */
@RunWith(RobolectricTestRunner.class)
public class WalkthroughActivityTest {

    @Test
    public void seeingTheWalkthroughMarksItShown() {
        assertTrue(OnboardingState.shouldShowWalkthrough());

        WalkthroughActivity walkthrough = Robolectric.buildActivity(WalkthroughActivity.class).setup().get();

        ViewGroup screen = (ViewGroup) ((ViewGroup) walkthrough.findViewById(android.R.id.content)).getChildAt(0);
        ViewPager pager = (ViewPager) screen.getChildAt(0);
        assertEquals(WalkthroughActivity.pages().size(), pager.getAdapter().getCount());
        assertFalse(OnboardingState.shouldShowWalkthrough());

        // after the last page, its button leads on to the first screen: the zones dashboard
        pager.setCurrentItem(pager.getAdapter().getCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        LaunchedApp.tap(screen.getChildAt(1));
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ZonesDashboardActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(walkthrough.isFinishing());
    }
}
