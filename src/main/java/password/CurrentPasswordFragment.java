/*
 * Shows a password form with a caller-supplied description, validates the entry, and hands the
 * trimmed password to the hosting Activity. The host must implement Listener, because onAttach
 * casts the context to it. After a submit, the button shows a loading state until the host calls
 * showError, which shows the message and stops the loading. Both the button and the validator's
 * action lead to submit.
 */
package password;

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

import databinding.FragmentCurrentPasswordBinding;

import util.WifiFieldFeedback;

/**
 * This fragment displays a form allowing the user to re-enter
 * their current password
 */
public class CurrentPasswordFragment extends Fragment {

	public static final String TAG = "CurrentPasswordFragment";
	public static final String DESCRIPTION_KEY = "DESCRIPTION";

	public Listener mListener;
	public FieldValidator mValidator;
	public FragmentCurrentPasswordBinding mBinding;

	public interface Listener {
		void onPasswordSubmitted(String password);
	}

	/**
	 * The description is kept in the arguments bundle, so it is still available when the system
	 * recreates the fragment.
	 */
	public static CurrentPasswordFragment newInstance(String description) {
		Bundle args = new Bundle();
		args.putString(DESCRIPTION_KEY, description);
		CurrentPasswordFragment fragment = new CurrentPasswordFragment();
		fragment.setArguments(args);
		return fragment;
	}

	private void onSubmitClicked(View view) {
		submit();
	}

	public final void submit() {
		// Nothing happens while the validator rejects the field, so the listener only sees entries
		// that meet the 8 to 32 length limit set in onCreateView.
		if (mValidator.isValid()) {
			mBinding.submitButton.showLoading();
			String password = mBinding.passwordInput.getText().toString().trim();
			mListener.onPasswordSubmitted(password);
		}
	}

	public void showError(String message) {
		mValidator.showError(message);
		mBinding.submitButton.hideLoading(true);
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// Throws ClassCastException if the host context does not implement Listener.
		mListener = (Listener)context;
	}

	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
		mBinding = DataBindingUtil.inflate(inflater, R.layout.fragment_current_password, container, false);

		String description = getArguments().getString(DESCRIPTION_KEY);
		mBinding.descriptionText.setText(description);

		mValidator = new FieldValidator(mBinding.passwordLayout, mBinding.passwordInput, mBinding.passwordError, mBinding.passwordIcon, mBinding.passwordToggle);
		// The validator gets submit as its action, so it takes the same validated path as the
		// button.
		mValidator.setup(WifiFieldFeedback.FieldType.PASSWORD_FIELD, true, () -> {
			submit();
		});
		mValidator.setLengthLimits(8, 32, getString(R.string.PasswordError));

		mBinding.submitButton.setOnClickListener((view) -> {
			onSubmitClicked(view);
		});

		return mBinding.getRoot();
	}
}
