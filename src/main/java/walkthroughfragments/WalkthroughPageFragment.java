/*
 * Builds one walkthrough page's screen in code from a WalkthroughPage. newInstance stores the page
 * in the fragment's arguments under a single key, and onCreateView reads it back to lay out a
 * centred vertical column of image, title and message on the page's overlay colour.
 */
package walkthroughfragments;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.norlenex.nubo.feature.walkthrough.page.WalkthroughPage;

/** One walkthrough page: its image over the overlay colour, then its title and message. */
public class WalkthroughPageFragment extends Fragment {

    private static final String ARG_PAGE = "page";

    /**
     * The page travels in the arguments bundle, so the system can recreate the fragment with the
     * same page after a configuration change.
     */
    public static WalkthroughPageFragment newInstance(WalkthroughPage page) {
        Bundle args = new Bundle();
        args.putParcelable(ARG_PAGE, page);
        WalkthroughPageFragment fragment = new WalkthroughPageFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Precondition: the fragment is created through newInstance; otherwise requireArguments
        // throws.
        WalkthroughPage page = requireArguments().getParcelable(ARG_PAGE);
        LinearLayout root = new LinearLayout(requireContext());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER);
        // The page supplies resource ids, resolved here to a colour and below to a drawable and
        // strings.
        root.setBackgroundColor(ContextCompat.getColor(requireContext(), page.getOverlayColorId()));
        ImageView image = new ImageView(requireContext());
        image.setImageResource(page.getImageResId());
        root.addView(image);
        TextView title = new TextView(requireContext());
        title.setText(page.getTitleStringId());
        title.setGravity(Gravity.CENTER);
        root.addView(title);
        TextView message = new TextView(requireContext());
        message.setText(page.getMessageStringId());
        message.setGravity(Gravity.CENTER);
        root.addView(message);
        return root;
    }
}
