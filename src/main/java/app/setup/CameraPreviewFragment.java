/*
 * Base fragment that requires its host to implement FragmentInteractionListener and keeps the host
 * as listener while attached. Its getters look up a camera image view and a white background view
 * in the fragment's layout.
 */
package app.setup;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.norlenex.nubo.R;

public class CameraPreviewFragment extends Fragment {

    public FragmentInteractionListener listener;

    public ImageView getCameraView() {
        View view = getView();
        // Returns null when getView is null, that is, before onCreateView or after the view is
        // destroyed.
        return view != null ? (ImageView) view.findViewById(R.id.camera) : null;
    }

    public View getWhiteBackgroundView() {
        View view = getView();
        return view != null ? view.findViewById(R.id.white_background_view) : null;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof FragmentInteractionListener) {
            listener = (FragmentInteractionListener) context;
        } else {
            // Attaching to any host that does not implement the interface fails immediately.
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared on detach, so subclasses can call listener only while attached.
        listener = null;
    }
}
