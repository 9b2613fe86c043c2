/*
 * Collects a new password and its confirmation, each checked by its own FieldValidator with an 8
 * to 32 character limit and an invalid-characters message. The first field's action only moves
 * focus to the confirmation field. The confirmation field's action and the save button both run
 * validateAndSubmit, which reports to the host through NewPasswordListener only when the two
 * entries match. The host activity must implement that listener, since onAttach casts it.
 */
package com.norlenex.nubo.feature.accountsettings.password;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;

import com.norlenex.nubo.R;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import validation.FieldValidator;

import databinding.FragmentNewPasswordBinding;

import util.WifiFieldFeedback;

public class NewPasswordFragment extends Fragment {

    public FragmentNewPasswordBinding binding;
    public NewPasswordListener listener;
    public static final String TAG = "NewPasswordFragment";
    public FieldValidator passwordValidator;
    public FieldValidator confirmValidator;

    public static NewPasswordFragment newInstance() {
        return new NewPasswordFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement NewPasswordListener fails here with a ClassCastException.
        listener = (NewPasswordListener) context;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_new_password, container, false);
        binding.newPasswordField.input.setHint(R.string.NewPassword);
        passwordValidator = new FieldValidator(binding.newPasswordField.label, binding.newPasswordField.input,
                binding.newPasswordField.inputFrame, binding.newPasswordField.errorText,
                binding.newPasswordField.visibilityToggle);
        // This action only moves focus, so a submit can start only from the confirmation field or
        // the button.
        passwordValidator.setup(WifiFieldFeedback.FieldType.PASSWORD_FIELD, true, this::focusConfirmField);
        passwordValidator.setLengthLimits(8, 32, getString(R.string.PasswordError));
        passwordValidator.setInvalidCharactersMessage(getString(R.string.PasswordContainsInvalidCharacters));

        binding.confirmPasswordField.input.setHint(R.string.ConfirmNewPassword);
        confirmValidator = new FieldValidator(binding.confirmPasswordField.label, binding.confirmPasswordField.input,
                binding.confirmPasswordField.inputFrame, binding.confirmPasswordField.errorText,
                binding.confirmPasswordField.visibilityToggle);
        // The confirmation field gets the same limits, and its action submits the form.
        confirmValidator.setup(WifiFieldFeedback.FieldType.PASSWORD_FIELD, true, this::validateAndSubmit);
        confirmValidator.setLengthLimits(8, 32, getString(R.string.PasswordError));
        confirmValidator.setInvalidCharactersMessage(getString(R.string.PasswordContainsInvalidCharacters));
        binding.saveButton.setOnClickListener(this::onSaveClicked);
        return binding.getRoot();
    }

    private void focusConfirmField() {
        binding.confirmPasswordField.input.requestFocus();
    }

    private void onSaveClicked(View view) {
        validateAndSubmit();
    }

    /**
     * Only passwordValidator gates submission; the confirmation is checked by equality instead.
     * For example, "secret123" against "secret124" fails and shows the mismatch message under the
     * confirmation field rather than submitting.
     */
    public final void validateAndSubmit() {
        if (!passwordValidator.isValid()) {
            return;
        }
        // Both values are read as raw field text, and the first one is what the listener receives.
        String newPassword = binding.newPasswordField.input.getText().toString();
        String confirmedPassword = binding.confirmPasswordField.input.getText().toString();
        if (newPassword.equals(confirmedPassword)) {
            listener.onPasswordEntered(newPassword);
        } else {
            WifiFieldFeedback.markInvalid(binding.confirmPasswordField.inputFrame);
            binding.confirmPasswordField.errorText.setText(R.string.ConfirmPasswordDoesNotMatchPassword);
            binding.confirmPasswordField.errorText.setVisibility(View.VISIBLE);
        }
    }


    public interface NewPasswordListener {
        void onPasswordEntered(String password);
    }
}
