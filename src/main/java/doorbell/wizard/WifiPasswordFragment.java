/*
 * Asks for the password of the network named by essid, publishes it on passwordSubject, and then
 * stays in a loading state until onError reports a failure. isLoading guards submitPassword so
 * repeated taps emit only once. onCreateView restores the spinner from isLoading when the view is
 * recreated, and resumeLoading sets the same state from outside. onError moves to the main thread,
 * where showError ends the loading state and puts a message on the password layout.
 */
package doorbell.wizard;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zenvalin.mobile_sdk.camera_core.error.MobileSdkError;
import com.google.android.material.textfield.TextInputLayout;
import com.norlenex.nubo.R;
import com.norlenex.nubo.feature.common.button.LoadingButtonView;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

import tasks.TaskRunner;

import camera.wizard.BaseWizardFragment;

import util.Navigator;

public class WifiPasswordFragment extends BaseWizardFragment {
  public static final String ESSID_KEY = "ESSID";

  public String essid;
  public final Subject<String> passwordSubject = PublishSubject.create();
  public LoadingButtonView continueButton;
  public boolean isLoading;

  @Override
  public int getTitleResId() {
    return R.string.Password;
  }

  @Override
  public boolean isBackEnabled() {
    return true;
  }

  @Override
  public boolean isCancelEnabled() {
    return true;
  }

  @Override
  public int getStep() {
    return 55;
  }

  /**
   * Creates a new instance of this fragment for the given network ESSID.
   *
   * @param essid the ESSID of the network
   * @return a new instance
   */
  public static WifiPasswordFragment newInstance(String essid) {
    Bundle bundle = new Bundle();
    bundle.putString(ESSID_KEY, essid);

    WifiPasswordFragment fragment = new WifiPasswordFragment();
    fragment.setArguments(bundle);
    return fragment;
  }

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Needs the arguments from newInstance. essid is formatted into the description in
    // onCreateView.
    this.essid = getArguments().getString(ESSID_KEY);
  }

  @Override
  public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_doorbell_wizard_wifi_password, container, false);

    TextView description = view.findViewById(R.id.text_description);
    description.setText(String.format(getString(R.string.EnterPassword), essid));

    continueButton = view.findViewById(R.id.btn_continue);
    continueButton.setOnClickListener(button -> onContinueClicked(view, button));
    // Keeps the loading state across view recreation, because isLoading outlives the view.
    if (isLoading) {
      continueButton.startLoading();
    }
    return view;
  }

  /**
   * Returns a observable for the entered password.
   *
   * @return a observable for the entered password
   */
  public Observable<String> getPasswordObservable() {
    return passwordSubject;
  }

  private void onContinueClicked(View view, View button) {
    submitPassword(view.findViewById(R.id.edit_password));
  }

  public final void submitPassword(EditText passwordField) {
    // isLoading stays true until showError clears it, so taps made while a submission is pending
    // are ignored.
    if (!isLoading) {
      isLoading = true;
      continueButton.startLoading();

      TextInputLayout passwordLayout = getView().findViewById(R.id.password_text_layout);
      // Clears the message left by an earlier failure before the new attempt.
      passwordLayout.setError(null);

      Navigator.hideKeyboard(getActivity());

      passwordSubject.onNext(passwordField.getText().toString());
    }
  }

  /**
   * Resumes the loading state.
   */
  public void resumeLoading() {
    this.isLoading = true;
    if (continueButton != null) {
      continueButton.startLoading();
    }
  }

  /**
   * Method to call when an error has occurred with the new password.
   *
   * @param error the occurred error
   */
  public void onError(MobileSdkError error) {
    // Posting to the main thread lets onError be called from another thread, since showError
    // touches views.
    TaskRunner.runOnMainThread(() -> showError(error));
  }

  private void showError(MobileSdkError error) {
    // If the view is gone, the method returns before resetting isLoading, so a recreated view
    // shows the spinner again.
    if (getView() == null) {
      return;
    }

    isLoading = false;
    continueButton.stopLoading(true);

    String message = getString(R.string.AnErrorOccuredPleaseTryAgainLater);
    // Only code 3 shows the SDK's detail message; every other code gets the generic text.
    if (error.getCode() == 3) {
      message = error.getDetailMessage();
    }

    TextInputLayout passwordLayout = getView().findViewById(R.id.password_text_layout);
    passwordLayout.setError(message);
  }
}
