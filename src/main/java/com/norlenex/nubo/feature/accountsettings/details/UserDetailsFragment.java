/*
 * Editable personal details form. onCreateView zips the account and registration requests so that
 * both fill the form together, and builds a FieldValidator for each text field. It loads feature
 * flags separately, and they decide whether editing is allowed. Saving checks all four validators,
 * then sends their text with the current country code to updateProfile while a progress dialog
 * shows. Country taps go to the host activity through CountryChangeListener, and the activity
 * later calls setCountryCode with the picked ISO code.
 */
package com.norlenex.nubo.feature.accountsettings.details;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;

import dialog.AlertDialogBuilder;
import dialog.ProgressDialogBuilder;

import com.norlenex.nubo.R;
import com.norlenex.nubo.application.M2Application;

import app.api.AccountRepository;
import databinding.FragmentUserDetailsBinding;
import account.model.RegistrationRequest;
import account.model.UserProfile;

import validation.FieldValidator;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;

import logging.Logger;

import java.util.Locale;

import user.FeatureFlags;

import util.ColorResolver;
import util.WifiFieldFeedback;

public class UserDetailsFragment extends Fragment {

    public static final String FRAGMENT_TAG = "UserDetailsFragment";

    public static final String ARG_NEW_COUNTRY_CODE = "NEW_COUNTRY_CODE";

    /**
     * Cleared in onDestroyView so that pending loads or saves never reach the released binding.
     */
    public final CompositeDisposable disposables = new CompositeDisposable();

    public CountryChangeListener listener;

    public AccountRepository userRepository;

    public Dialog savingDialog;

    public Dialog errorDialog;

    /**
     * Country code passed in the arguments; on the first populate it takes precedence over the
     * server value and is then cleared.
     */
    public String pendingCountryCode;

    /**
     * The ISO code sent on save, set either from the loaded details or through setCountryCode.
     */
    public String countryCode;

    /**
     * The four validators stay null until the zipped load succeeds, and saveIfValid checks for
     * that.
     */
    public FieldValidator firstNameField;

    public FieldValidator lastNameField;

    public FieldValidator companyField;

    public FieldValidator phoneField;

    public FragmentUserDetailsBinding binding;

    @Override
    public void onAttach(final Context context) {
        super.onAttach(context);
        listener = (CountryChangeListener) context;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull final LayoutInflater inflater, @Nullable final ViewGroup container,
                             @Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_user_details, container, false);
        // Null when newInstance got an empty code, because the key is then never written.
        pendingCountryCode = getArguments().getString(ARG_NEW_COUNTRY_CODE, null);

        savingDialog = new ProgressDialogBuilder(getContext())
                           .setMessage(getString(R.string.SavingChanges))
                           .build();

        userRepository = M2Application.getDataComponent().getAccountService();
        // zip waits for both responses, so the form is never filled from only one of them; if
        // either request fails, the error is only logged and the validators stay null.
        disposables.add(Single.zip(userRepository.getAccount().observeOn(AndroidSchedulers.mainThread()),
                                   userRepository.getDetails().observeOn(AndroidSchedulers.mainThread()), this::populateFields)
                            .subscribe(UserDetailsFragment::onFieldsPopulated, UserDetailsFragment::onFieldsLoadError));

        // Fields stay disabled until the feature flags have been loaded.
        setFieldsEnabled(true);

        // Passing true just above disables every input and the save button until the flag arrives.
        // If this request fails, only a log line results, so the form stays disabled.
        disposables.add(M2Application.getDataComponent().getAccountService().getFeatureFlags()
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(featureFlags -> onFeatureFlagsLoaded(featureFlags), UserDetailsFragment::onFeatureFlagsError));

        // Save taps go through saveIfValid, which does nothing until the load has built the
        // validators.
        binding.saveButton.setOnClickListener(this::onSaveClicked);

        return binding.getRoot();
    }

    @Override
    public void onDestroyView() {
        disposables.clear();
        if (errorDialog != null) {
            errorDialog.dismiss();
        }
        super.onDestroyView();
    }

    /**
     * Runs on the main thread because both sources are observed there, so it can touch views
     * directly.
     */
    private Boolean populateFields(final UserProfile profile, final RegistrationRequest details) throws Exception {
        showProfile(profile);
        showDetails(details);
        // The Boolean only satisfies zip's combiner, and onFieldsPopulated ignores it.
        return Boolean.TRUE;
    }

    public final void showProfile(final UserProfile user) {
        binding.firstNameInput.editText.setText(user.getFirstName());
        binding.firstNameInput.editText.setHint(R.string.FirstName);
        firstNameField = new FieldValidator(binding.firstNameInput.inputLayout, binding.firstNameInput.editText,
                binding.firstNameInput.errorText, binding.firstNameInput.statusIcon, null);
        firstNameField.setup(WifiFieldFeedback.FieldType.NAME_FIELD, true, UserDetailsFragment::onNameFieldInvalid);
        // First and last names must each be 2 to 32 characters; too short or too long shows the
        // given error string.
        firstNameField.setLengthLimits(2, 32, getString(R.string.FirstNameError));

        binding.lastNameInput.editText.setText(user.getLastName());
        binding.lastNameInput.editText.setHint(R.string.LastName);
        lastNameField = new FieldValidator(binding.lastNameInput.inputLayout, binding.lastNameInput.editText,
                binding.lastNameInput.errorText, binding.lastNameInput.statusIcon, null);
        lastNameField.setup(WifiFieldFeedback.FieldType.NAME_FIELD, true, UserDetailsFragment::onLastNameFieldInvalid);
        lastNameField.setLengthLimits(2, 32, getString(R.string.LastNameError));
    }

    public final void showDetails(final RegistrationRequest details) {
        binding.phoneInput.editText.setText(details.getPhone());
        binding.phoneInput.editText.setHint(R.string.Telephone);
        phoneField = new FieldValidator(binding.phoneInput.inputLayout, binding.phoneInput.editText,
                binding.phoneInput.errorText, binding.phoneInput.statusIcon, null);
        phoneField.setup(WifiFieldFeedback.FieldType.PHONE_FIELD, true, UserDetailsFragment::onPhoneFieldInvalid);
        // Phone allows 0 to 32 characters and company 0 to 128, so these two may be left empty.
        phoneField.setLengthLimits(0, 32, getString(R.string.TelephoneError));

        binding.companyInput.editText.setText(details.getCompanyName());
        binding.companyInput.editText.setHint(R.string.Company);
        companyField = new FieldValidator(binding.companyInput.inputLayout, binding.companyInput.editText,
                binding.companyInput.errorText, binding.companyInput.statusIcon, null);
        companyField.setup(WifiFieldFeedback.FieldType.COMPANY_NAME_FIELD, true, UserDetailsFragment::onCompanyNameInvalid);
        companyField.setLengthLimits(0, 128, getString(R.string.CompanyNameError));

        // A code from the arguments overrides the stored country; an empty or null one falls back
        // to details.getCountry().
        countryCode = (TextUtils.isEmpty(pendingCountryCode)) ? details.getCountry() : pendingCountryCode;

        // Cleared once applied, so this field holds the code only until the first populate.
        pendingCountryCode = null;

        final Locale locale = new Locale("", countryCode);
        // The view shows the locale's display name, while countryCode keeps the ISO code for
        // saving.
        binding.countryView.setValue(locale.getDisplayCountry(), ColorResolver.getColor(R.color.dark));
        binding.countryView.setOnClickListener(v -> onCountryViewClicked(v));
    }

    public static void onFieldsPopulated(final Boolean isPopulated) throws Exception {
    }

    public static void onFieldsLoadError(final Throwable throwable) throws Exception {
        Logger.error(FRAGMENT_TAG, "loadFields()::" + throwable.getMessage());
    }

    private void onFeatureFlagsLoaded(final FeatureFlags featureFlags) throws Exception {
        final Boolean isDisabled = featureFlags.isUserDetailsChangeDisabled();
        // The flag is passed straight through, so true from the server disables editing.
        setFieldsEnabled(isDisabled);
    }

    public static void onFeatureFlagsError(final Throwable throwable) throws Exception {
        Logger.error(FRAGMENT_TAG, "getUserFeatureFlags()::" + throwable.getMessage());
    }

    public final void setFieldsEnabled(final Boolean isDisabled) {
        // The parameter means disabled, and null counts as not disabled. Example: a flag of true
        // disables all six controls, while false or null enables them.
        final Boolean value = (null == isDisabled) ? false : isDisabled;

        binding.firstNameInput.editText.setEnabled(!value);
        binding.lastNameInput.editText.setEnabled(!value);
        binding.phoneInput.editText.setEnabled(!value);
        binding.companyInput.editText.setEnabled(!value);
        binding.countryView.setEnabled(!value);
        binding.saveButton.setEnabled(!value);
    }

    public final void saveIfValid() {
        // Returns without saving until the load has built all four validators.
        if (firstNameField == null || lastNameField == null || phoneField == null || companyField == null) {
            return;
        }
        // The checks short-circuit: once a validator reports invalid, the ones after it are not
        // asked.
        if (firstNameField.isValid() && lastNameField.isValid() && phoneField.isValid() && companyField.isValid()) {
            saveDetails(firstNameField.getText(), lastNameField.getText(), phoneField.getText(), companyField.getText(),
                    countryCode);
        }
    }

    public final void saveDetails(final String firstName, final String lastName, final String phone, final String companyName,
                                  final String countryCode) {
        // The dialog shows for the whole request and is dismissed on success or error.
        savingDialog.show();
        disposables.add(userRepository.updateProfile(firstName, lastName, phone, companyName, countryCode)
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(this::onSaveSuccess, this::onSaveError));
    }

    private void onSaveSuccess() throws Exception {
        savingDialog.dismiss();
    }

    private void onSaveError(final Throwable throwable) throws Exception {
        // The progress dialog is dismissed first, then any older error dialog is replaced, so only
        // one is open.
        savingDialog.dismiss();
        if (errorDialog != null) {
            errorDialog.dismiss();
        }
        // Built on the activity context, with its message taken from the failing throwable.
        errorDialog = new AlertDialogBuilder(getActivity())
                          .applyDefaults()
                          .setTitle(getString(R.string.Error))
                          .setMessage(throwable.getMessage())
                          .setButtonText(getString(R.string.GotIt))
                          .setOnButtonClick(this::dismissErrorDialog)
                          .build();

        errorDialog.show();
    }

    private void dismissErrorDialog() {
        errorDialog.dismiss();
    }

    public static void onCompanyNameInvalid() {

    }

    public static void onLastNameFieldInvalid() {

    }

    public static void onNameFieldInvalid() {

    }

    public static void onPhoneFieldInvalid() {

    }

    public void setCountryCode(final String countryCode) {
        // Updates both the value sent on save and the shown name. The binding must exist, which is
        // the case while the fragment is only hidden under the picker.
        this.countryCode = countryCode;

        final Locale locale = new Locale("", countryCode);
        binding.countryView.setValue(locale.getDisplayCountry(), ColorResolver.getColor(R.color.dark));
        binding.countryView.setOnClickListener(this::onCountryFieldClicked);
    }

    public static UserDetailsFragment newInstance(@Nullable final String countryCode) {
        final Bundle args = new Bundle();

        // Empty or null codes are left out of the arguments, so showDetails falls back to the
        // server country.
        if (!TextUtils.isEmpty(countryCode)) {
            args.putString(ARG_NEW_COUNTRY_CODE, countryCode);
        }

        final UserDetailsFragment fragment = new UserDetailsFragment();

        fragment.setArguments(args);

        return fragment;
    }

    private void onCountryViewClicked(final View view) {
        // Passes the current ISO code to the activity so that the picker can mark it.
        listener.onCountryChangeRequested(countryCode);
    }

    private void onCountryFieldClicked(final View view) {
        listener.onCountryChangeRequested(countryCode);
    }

    private void onSaveClicked(final View view) {
        saveIfValid();
    }

    /**
     * Implemented by the host activity; the value passed is the ISO code held in countryCode.
     */
    public interface CountryChangeListener {
        void onCountryChangeRequested(String countryName);
    }
}
