/*
 * Setup screen with a single continue button. newInstance stores the troubleshootNeeded flag in
 * the fragment arguments. onCreateView reads that flag to choose the step code, and the button
 * passes the code to the inherited listener's onStepChanged.
 */
package uq;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import app.setup.CameraPreviewFragment;
import app.setup.SetupStep;

public class ConnectionEstablishedFragment extends CameraPreviewFragment
{
	// --- Const ---
	public static final String ARG_TROUBLESHOOT_NEEDED = "troubleshootNeeded";
	
	// --- Construction ---
	public static ConnectionEstablishedFragment newInstance(boolean troubleshootNeeded)
	{
		ConnectionEstablishedFragment fragment = new ConnectionEstablishedFragment();
		Bundle args = new Bundle();
		// Keeping the flag in the arguments Bundle means it survives when the system recreates the
		// fragment.
		args.putBoolean(ARG_TROUBLESHOOT_NEEDED, troubleshootNeeded);
		fragment.setArguments(args);
		return fragment;
	}
	
	// --- Lifecycle ---
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View layout = inflater.inflate(com.norlenex.nubo.R.layout.fragment_connection_established, container, false);
	
		int resultCode = SetupStep.STEP_7;
		// newInstance(true) makes the button report STEP_4; newInstance(false) reports STEP_7.
		if(getArguments().getBoolean(ARG_TROUBLESHOOT_NEEDED)) {
			resultCode = SetupStep.STEP_4;
		}
		// The lambda cannot capture resultCode because it is reassigned above, so it gets this
		// effectively final copy.
		int finalResultCode = resultCode;
		layout.findViewById(com.norlenex.nubo.R.id.continue_button).setOnClickListener(view -> onContinueClicked(finalResultCode, view));
		
		return layout;
	}
	
	// --- Event handling ---
	private void onContinueClicked(int resultCode, View v)
	{
		listener.onStepChanged(resultCode);
	}
	
}
