/*
 * Collects a device name in one text field and publishes it on nameSubject once it passes
 * validation. The keyboard Done action and the continue button both call submitName. submitName
 * first clears earlier error feedback and focus, then runs validateName, and emits the field text
 * only on success. Validation has two stages: WifiFieldFeedback.validateField with the name rules,
 * then hasValidCharacters, whose failure shows a separate special-characters message. Focus
 * changes go to WifiFieldFeedback for live feedback on the same views.
 */
package doorbell.wizard;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.norlenex.nubo.R;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

import camera.wizard.BaseWizardFragment;

import util.Navigator;
import util.WifiFieldFeedback;

public class CameraNameFragment extends BaseWizardFragment {
  public EditText nameField;
  public ImageView nameTagImage;
  public TextView errorText;
  public View underline;

  /**
   * A PublishSubject keeps no history, so a subscriber only gets names submitted after it
   * subscribes. Nothing is emitted for a name that fails validation.
   */
  public Subject<String> nameSubject = PublishSubject.create();

  @Override
  public int getTitleResId() {
    return R.string.NameCloudCam;
  }

  @Override
  public boolean isBackEnabled() {
    return false;
  }

  @Override
  public boolean isCancelEnabled() {
    return true;
  }

  @Override
  public int getStep() {
    return 5;
  }

  @Nullable @Override
  public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
      @Nullable Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_doorbell_wizard_name, container, false);

    nameTagImage = view.findViewById(R.id.image_name_tag);
    underline = view.findViewById(R.id.underline_name);
    errorText = view.findViewById(R.id.text_error);
    nameField = view.findViewById(R.id.edit_name);
    nameField.setOnFocusChangeListener(this::onNameFocusChanged);
    nameField.setOnEditorActionListener(this::onNameEditorAction);

    View continueButton = view.findViewById(R.id.btn_continue);
    continueButton.setOnClickListener(this::onContinueClicked);

    return view;
  }

  /**
   * Gets the complete entered name.
   *
   * @return a observable for the entered name
   */
  public Observable<String> getNameObservable() {
    return nameSubject;
  }

  private void onNameFocusChanged(View view, boolean gaining) {
    // Passes the same ValidationType, views and 2, 32 arguments as validateName, so focus feedback
    // and the submit-time check use one set of parameters.
    WifiFieldFeedback.onFieldFocusChanged(getActivity(), gaining,
        WifiFieldFeedback.ValidationType.NAME_FIELD,
        nameTagImage, nameField, underline, errorText, null, 2, 32);
  }

  public final boolean validateName() {
    // Set before validation so that errorText holds the general name message if validateField
    // fails. Only the special-character failure replaces it, through showNameError.
    errorText.setText(R.string.CameraNameError);
    if (WifiFieldFeedback.validateField(getActivity(), nameField, null, underline, errorText,
        WifiFieldFeedback.ValidationType.NAME_FIELD, false, 2, 32)) {
      String name = nameField.getText().toString();
      if (WifiFieldFeedback.hasValidCharacters(name)) {
        return true;
      } else {
        showNameError();
      }
    }
    return false;
  }

  public final void showNameError() {
    errorText.setText(R.string.CameraNameSpecialCharactersError);
    errorText.setVisibility(View.VISIBLE);
    underline.setVisibility(View.VISIBLE);
  }

  private boolean onNameEditorAction(TextView view, int actionId, KeyEvent event) {
    // Only Done is consumed and submits the name. Returning false for other actions leaves their
    // default handling in place.
    if (actionId == EditorInfo.IME_ACTION_DONE) {
      submitName();
      return true;
    }
    return false;
  }

  private void onContinueClicked(View view) {
    submitName();
  }

  public final void submitName() {
    // Runs before validation so errors from an earlier attempt are hidden. Clearing focus here
    // also fires onNameFocusChanged with gaining false when the field had focus.
    resetErrors();

    if (validateName()) {
      nameSubject.onNext(nameField.getText().toString());
    }
  }

  public final void resetErrors() {
    Navigator.hideKeyboard(getActivity());

    WifiFieldFeedback.resetUnderline(underline);
    errorText.setVisibility(View.INVISIBLE);

    nameField.clearFocus();
  }
}
