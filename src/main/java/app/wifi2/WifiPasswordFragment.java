/*
 * Asks for the password of one Wi-Fi network, taken from the fragment arguments, and passes the
 * entered text to a consumer set through setPasswordConsumer. Pressing continue reads the field,
 * shows a loading state on the button, clears any old error, hands the password over and hides the
 * keyboard. The submitting flag blocks repeat presses until showError clears it. postError may be
 * called from any thread and moves the error display to the UI thread.
 */
package app.wifi2;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.zenvalin.mobile_sdk.camera_core.error.MobileSdkError;
import com.zenvalin.mobile_sdk.camera_core.error.MobileSdkErrorFactory;
import com.zenvalin.mobile_sdk.nubo.network.api.camera.model.WifiNetwork;
import com.google.android.material.textfield.TextInputLayout;
import com.norlenex.nubo.R;
import com.norlenex.nubo.feature.common.button.LoadingButtonView;

import app.setup.CameraPreviewFragment;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import tasks.TaskRunner;

import callback.ValueConsumer;

public class WifiPasswordFragment extends CameraPreviewFragment {

    public static final String ARGS_KEY = "wifiNetwork";

    public WifiNetwork wifiNetwork;

    /**
     * Set by submitPassword and set back to false only by showError.
     */
    public volatile boolean submitting = false;

    public ValueConsumer<String> passwordConsumer;

    public static WifiPasswordFragment newInstance(WifiNetwork wifiNetwork) {
        Bundle bundle = new Bundle();
        WifiPasswordFragment fragment = new WifiPasswordFragment();
        bundle.putParcelable(ARGS_KEY, wifiNetwork);
        fragment.setArguments(bundle);
        return fragment;
    }

    private void showError(MobileSdkError error) {
        // Errors that arrive after the view is gone are dropped, and the submitting flag then
        // keeps its value.
        if (getView() != null) {
            submitting = false;
            stopLoading();
            // For codes 3 and 2 the error's own detail message is shown; any other code gets the
            // generic try-again string.
            String errorMessage = error.getCode() == 3 || error.getCode() == 2 ? error.getDetailMessage() :
                    getString(R.string.AnErrorOccuredPleaseTryAgainLater);

            TextInputLayout passwordLayout = getView().findViewById(R.id.password_text_layout);
            passwordLayout.setError(errorMessage);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onCreateView needs this network for its title text, so it must be present in the
        // arguments.
        wifiNetwork = getArguments().getParcelable(ARGS_KEY);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_wifi_password, container, false);
        view.findViewById(R.id.continue_button).setOnClickListener(v -> onContinueClicked(view, v));
        TextView textView = view.findViewById(R.id.text_view);
        // The EnterPassword string is a format with a slot that receives the network's ESSID.
        textView.setText(String.format(getString(R.string.EnterPassword), wifiNetwork.getEssid()));

        return view;
    }

    private void onContinueClicked(View view, View v) {
        EditText passwordEditText = view.findViewById(R.id.password_edit_text);

        submitPassword(passwordEditText);
    }

    public final void hideKeyboard(EditText passwordEditText) {
        // getActivity is used without a check, so this must run while the fragment is attached.
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(passwordEditText.getWindowToken(), 0);
        }
    }

    public void postError(MobileSdkError error) {
        // Posting rather than calling showError directly lets callbacks from other threads report
        // errors.
        TaskRunner.runOnUiThread(() -> showError(error));
    }

    public final String readPassword(EditText passwordEditText) {
        return passwordEditText.getText().toString();
    }

    public final void stopLoading() {
        // Both loading helpers do nothing once the view has been destroyed.
        if (getView() != null) {
            LoadingButtonView buttonView = getView().findViewById(R.id.continue_button);
            buttonView.hideLoading(true);
        }
    }

    public final void startLoading() {
        if (getView() != null) {
            LoadingButtonView buttonView = getView().findViewById(R.id.continue_button);
            buttonView.showLoading();
        }
    }

    public final void submitPassword(EditText passwordEditText) {
        // Without a consumer the press becomes an error of code 1, which is neither 2 nor 3, so
        // showError displays the generic message.
        if (passwordConsumer == null) {
            postError(MobileSdkErrorFactory.getErrorByCode(1));
            return;
        }

        // A press while a submission is pending does nothing, because the flag is set before the
        // consumer runs.
        if (!submitting) {
            submitting = true;
            startLoading();
            // The view exists here because the call comes from a click on its own button.
            TextInputLayout passwordLayout = getView().findViewById(R.id.password_text_layout);
            passwordLayout.setError(null);
            passwordConsumer.accept(readPassword(passwordEditText));
            // The keyboard is hidden only after the consumer has returned.
            hideKeyboard(passwordEditText);
        }
    }


    /**
     * Returns this for chaining after newInstance; it must be set before the first continue press,
     * or that press shows an error.
     */
    public WifiPasswordFragment setPasswordConsumer(ValueConsumer<String> consumer) {
        this.passwordConsumer = consumer;
        return this;
    }
}
