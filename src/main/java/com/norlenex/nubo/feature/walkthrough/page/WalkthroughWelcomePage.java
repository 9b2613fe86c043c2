/*
 * Walkthrough page for the welcome step that carries only an image and an overlay colour. Its
 * fragment comes from WelcomeFragmentFactory, which is called without the page's data.
 */
package com.norlenex.nubo.feature.walkthrough.page;

import androidx.annotation.ColorRes;
import androidx.annotation.DrawableRes;
import androidx.fragment.app.Fragment;

import walkthroughfragments.WelcomeFragmentFactory;

public class WalkthroughWelcomePage extends WalkthroughPage {

    public WalkthroughWelcomePage(@DrawableRes int imageResId, @ColorRes int overlayColorId) {
        // Title and message ids are not set and stay 0 from the no-argument parent constructor.
        this.imageResId = imageResId;
        this.overlayColorId = overlayColorId;

    }

    /**
     * The background colour argument is stored as the overlay colour.
     */
    public static WalkthroughWelcomePage createWelcomePage(@DrawableRes int imageResId, @ColorRes int backgroundColorId) {
        return new WalkthroughWelcomePage(imageResId, backgroundColorId);
    }

    @Override
    public Fragment createFragment() {
        return WelcomeFragmentFactory.create();
    }
}
