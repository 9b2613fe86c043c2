/*
 * Builds the first walkthrough page from the splash logo, the walkthrough overlay colour and the
 * welcome title and message strings, then wraps it in a page fragment.
 */
package walkthroughfragments;

import androidx.fragment.app.Fragment;

import com.norlenex.nubo.R;
import com.norlenex.nubo.feature.walkthrough.page.WalkthroughPage;

/** Makes the walkthrough's first page, the app's welcome. */
public final class WelcomeFragmentFactory {

    private WelcomeFragmentFactory() {
    }

    public static Fragment create() {
        return WalkthroughPageFragment.newInstance(WalkthroughPage.create(R.drawable.splash_logo,
                R.color.walkthrough_overlay, R.string.WalkthroughWelcomeTitle, R.string.WalkthroughWelcomeMessage));
    }
}
