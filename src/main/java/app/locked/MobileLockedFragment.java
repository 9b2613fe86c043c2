/*
 * Shows the locked-device screen from its layout; tapping the continue button leaves it through
 * the hosting activity's back handling.
 */
package app.locked;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norlenex.nubo.R;

import androidx.annotation.NonNull;

import app.setup.CameraPreviewFragment;

public class MobileLockedFragment extends CameraPreviewFragment {

	/**
	 * The clicked view is unused; the parameter exists only so this method fits
	 * View.OnClickListener as a method reference.
	 */
	private void goBack(View view) {
		getActivity().onBackPressed();
	}

	public static MobileLockedFragment newInstance() {
		return new MobileLockedFragment();
	}

	@Override
	public View onCreateView(
			@NonNull
                    LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_mobile_locked, container, false);
		view.findViewById(R.id.continue_button).setOnClickListener(this::goBack);

		return view;
	}
}
