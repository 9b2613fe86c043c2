package walkthroughfragments;

import androidx.fragment.app.Fragment;

import com.norlenex.nubo.feature.walkthrough.page.WalkthroughPage;

/** Makes the fragment that shows one walkthrough page. */
public final class WalkthroughFragmentFactory {

    private WalkthroughFragmentFactory() {
    }

    public static Fragment create(WalkthroughPage page) {
        return WalkthroughPageFragment.newInstance(page);
    }
}
