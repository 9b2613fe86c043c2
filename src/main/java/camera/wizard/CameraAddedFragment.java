/*
 * Step 7 screen of the wizard: it inflates its layout and turns each tap on the confirm button
 * into an event on confirmClicks, which callers read through confirmEvents(). Back and cancel are
 * both reported as disabled, and the title comes from a fixed string resource.
 */
package camera.wizard;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norlenex.nubo.R;

import androidx.annotation.NonNull;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

public class CameraAddedFragment extends BaseWizardFragment
{
	// --- Objects ---
	public PublishSubject<Integer> confirmClicks = PublishSubject.create();
	
	
	private void notifyConfirm(View view)
	{
		// Every tap emits the same value 0, so the event carries nothing beyond the fact that a
		// tap happened.
		confirmClicks.onNext(0);
	}
	
	// --- Construction ---
	public static CameraAddedFragment newInstance() {
		return new CameraAddedFragment();
	}
	
	@Override
	public int getTitleResId()
	{
		return R.string.NewCloudCamAdded;
	}
	
	@Override
	public boolean isBackEnabled()
	{
		return false;
	}
	
	@Override
	public boolean isCancelEnabled()
	{
		return false;
	}
	
	@Override
	public int getStep() {
		return 7;
	}
	
	public Observable<Integer> confirmEvents() {
		// This returns the same subject, typed as Observable so callers of this method only
		// subscribe. The public field still exposes the subject directly.
		return confirmClicks;
	}
	
	// --- Lifecycle ---
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(com.norlenex.nubo.R.layout.fragment_wizard_camera_added, container, false);
		
		// setup button
		view.findViewById(com.norlenex.nubo.R.id.added_confirm).setOnClickListener(this::notifyConfirm);
		
		return view;
	}
}
