/*
 * Collects a new email address: the field is prefilled from the "CURRENT_EMAIL" argument, checked
 * by a FieldValidator, and passed to the host activity only once it is valid. The host must
 * implement NewEmailListener, because onAttach casts the context to it and submitIfValid reports
 * through it.
 */
package com.norlenex.nubo.feature.accountsettings.email;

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

import databinding.FragmentNewEmailBinding;

import util.WifiFieldFeedback;

public class NewEmailFragment extends Fragment {

    public FragmentNewEmailBinding binding;
    public NewEmailListener listener;
    public FieldValidator emailValidator;

    public static final String TAG = "NewEmailFragment";

    public static NewEmailFragment newInstance(String currentEmail) {
        Bundle bundle = new Bundle();
        bundle.putString("CURRENT_EMAIL", currentEmail);
        NewEmailFragment fragment = new NewEmailFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement NewEmailListener fails here with a ClassCastException.
        listener = (NewEmailListener) context;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_new_email, container, false);
        String currentEmail = getArguments().getString("CURRENT_EMAIL");
        binding.emailField.input.setText(currentEmail);
        binding.emailField.input.setHint(getString(R.string.Email));
        // The last argument, which takes a visibility toggle in the password form, is null here
        // because this field has none.
        emailValidator = new FieldValidator(binding.emailField.label, binding.emailField.input,
                binding.emailField.inputFrame, binding.emailField.errorText,
                null);
        // The validator's action runs submitIfValid, the same path the save button takes.
        emailValidator.setup(WifiFieldFeedback.FieldType.EMAIL_FIELD, true, () -> { this.submitIfValid(); });
        // Bounds the address to 5 to 255 characters and uses the malformed-address message for
        // input outside them.
        emailValidator.setLengthLimits(5, 255, getString(R.string.NotAWellFormedEmailAddress));
        binding.saveButton.setOnClickListener(this::onSaveClicked);
        return binding.getRoot();
    }

    private void onSaveClicked(View v) {
        submitIfValid();
    }

    /**
     * Invalid input sends nothing. The listener receives the validator's getValue result rather
     * than the raw field text.
     */
    public final void submitIfValid() {
        if (emailValidator.isValid()) {
            listener.onNewEmailEntered(emailValidator.getValue());
        }
    }

    public interface NewEmailListener {
        void onNewEmailEntered(String email);
    }
}
