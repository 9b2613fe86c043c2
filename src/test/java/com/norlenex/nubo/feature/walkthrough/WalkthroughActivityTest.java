package com.norlenex.nubo.feature.walkthrough;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import onboarding.OnboardingState;

/** The walkthrough shows its pages and, once seen, is no longer asked for. */
@RunWith(RobolectricTestRunner.class)
public class WalkthroughActivityTest {

    @Test
    public void seeingTheWalkthroughMarksItShown() {
        assertTrue(OnboardingState.shouldShowWalkthrough());

        WalkthroughActivity walkthrough = Robolectric.buildActivity(WalkthroughActivity.class).setup().get();

        ViewPager pager = (ViewPager) ((ViewGroup) walkthrough.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(WalkthroughActivity.pages().size(), pager.getAdapter().getCount());
        assertFalse(OnboardingState.shouldShowWalkthrough());
    }
}
