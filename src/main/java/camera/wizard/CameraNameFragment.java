/*
 * Step 5 screen of the wizard, where a name is typed and confirmed. onCreateView stores the views
 * in fields, and the helper methods use those fields, so they only work after the view exists.
 * Pressing the keyboard's Done action and tapping the confirm button both run submitName.
 * submitName clears old errors, runs a two-stage validation, starts the button's loading state and
 * emits the text on nameSubject. confirmWhenReady can be called before the view exists: it sets
 * confirmPending, and onCreateView applies it later.
 */
package camera.wizard;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.norlenex.nubo.feature.common.button.LoadingButtonView;

import androidx.annotation.NonNull;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

import util.Navigator;
import util.WifiFieldFeedback;

public class CameraNameFragment extends BaseWizardFragment
{
	// --- Objects ---
	public PublishSubject<String> nameSubject = PublishSubject.create();
	
	public ImageView tagImage;
	
	public View underline;
	
	public TextView errorLabel;
	
	public EditText nameField;
	
	public LoadingButtonView confirmButton;
	
	public boolean confirmPending;
	
	
	private void onNameFocusChanged(View view, boolean focused)
	{
		// The trailing 2 and 32 match the arguments in validateName; keep both calls in step if
		// either changes.
		WifiFieldFeedback.onFieldFocusChanged(getActivity(), focused, WifiFieldFeedback.ValidationType.NAME_FIELD, tagImage, nameField, underline, errorLabel, null, 2, 32);
	}
	
	private boolean onEditorAction(TextView view, int actionId, KeyEvent keyEvent)
	{
		// Returning true consumes the Done action. Any other action returns false and is left to
		// the default handling.
		if(actionId == EditorInfo.IME_ACTION_DONE) {
			submitName();
			return true;
		}
		return false;
	}
	
	private void onConfirmClicked(View view)
	{
		submitName();
	}
	
	@Override
	public int getTitleResId()
	{
		return com.norlenex.nubo.R.string.NameCloudCam;
	}
	
	@Override
	public boolean isBackEnabled()
	{
		return true;
	}
	
	@Override
	public boolean isCancelEnabled()
	{
		return false;
	}
	
	@Override
	public int getStep() {
		return 5;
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
		View view = inflater.inflate(com.norlenex.nubo.R.layout.fragment_wizard_camera_name, container, false);
		
		tagImage = view.findViewById(com.norlenex.nubo.R.id.iv_camera_name_tag);
		
		underline = view.findViewById(com.norlenex.nubo.R.id.underline_camera_name);
		
		errorLabel = view.findViewById(com.norlenex.nubo.R.id.label_camera_name_error);
		
		nameField = view.findViewById(com.norlenex.nubo.R.id.et_camera_name);
		nameField.setOnFocusChangeListener(this::onNameFocusChanged);
		nameField.setOnEditorActionListener(this::onEditorAction);
		
		confirmButton = view.findViewById(com.norlenex.nubo.R.id.name_confirm);
		confirmButton.setOnClickListener(this::onConfirmClicked);
		// This replays a confirmWhenReady() request made before the view existed. The flag is
		// never cleared here, so a recreated view also starts loading.
		if(confirmPending) {
			confirmButton.startLoading();
		}
		
		return view;
	}
	
	// --- Helpers ---
	public final boolean validateName()
	{
		// The generic message is set first, so the label holds it for whatever validateField
		// displays. showNameError later swaps in the special-characters message.
		errorLabel.setText(com.norlenex.nubo.R.string.CameraNameError);
		
		// The character check runs only after validateField passes. A character failure shows its
		// own message and still falls through to return false.
		if(WifiFieldFeedback.validateField(getActivity(), nameField, null, underline, errorLabel, WifiFieldFeedback.ValidationType.NAME_FIELD, false, 2, 32)) {
			
			if(WifiFieldFeedback.hasValidCharacters(nameField.getText().toString())) {
				return true;
			}
			showNameError();
		}
		return false;
	}
	
	public final void submitName()
	{
		// Hides the keyboard and clears earlier error state before validating, so a failed attempt
		// shows only the new errors.
		resetErrors();
		
		if(validateName()) {
			// Loading starts before the name is emitted, so a subscriber that reacts synchronously
			// already sees the pending button.
			confirmButton.startLoading();
			nameSubject.onNext(nameField.getText().toString());
		}
	}
	
	public final void resetErrors()
	{
		Navigator.hideKeyboard(getActivity());
		WifiFieldFeedback.resetUnderline(underline);
		errorLabel.setVisibility(View.INVISIBLE);
		// If the field had focus, clearing it fires onNameFocusChanged with focused set to false.
		nameField.clearFocus();
	}
	
	public final void showNameError()
	{
		errorLabel.setText(com.norlenex.nubo.R.string.CameraNameSpecialCharactersError);
		errorLabel.setVisibility(View.VISIBLE);
		underline.setVisibility(View.VISIBLE);
	}
	
	
	public Observable<String> nameEvents() {
		return nameSubject;
	}
	
	public void confirmWhenReady()
	{
		// confirmButton stays null until onCreateView runs, so the request is stored and applied
		// there instead.
		if(confirmButton != null) {
			confirmButton.startLoading();
		} else {
			confirmPending = true;
		}
	}
}
