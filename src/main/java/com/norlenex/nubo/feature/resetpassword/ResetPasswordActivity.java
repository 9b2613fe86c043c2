package com.norlenex.nubo.feature.resetpassword;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.norlenex.nubo.R;
import com.norlenex.nubo.application.M2Application;
import com.norlenex.nubo.feature.common.basetrackedactivites.BaseTrackedActionBarActivity;

import app.animation.ViewHeightAnimation;

import widget.ActionButton;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import util.Navigator;
import util.WifiFieldFeedback;

import auth.LoginStatus;

import logging.Logger2;

/**
 * The Reset Password Activity: a panel with an input field for the email address, enabling the user to request a password reset for it.
 */
public class ResetPasswordActivity extends BaseTrackedActionBarActivity implements View.OnClickListener {

    /**
     * Upper length used for both validation and focus feedback on the email field.
     */
    public static final int MAX_EMAIL_LENGTH = 64;
    /**
     * Tag for logs
     */
    public static final String TAG = "RESET PASSWORD";
    public static final int PANEL_ANIMATION_DURATION = 1000;
    /**
     * This Activity's Toolbar
     */
    public Toolbar toolbar;

    /**
     * A text view specifically designed for displaying errors
     */
    public TextView errorView;
    /**
     * A view for the underline under the email field
     */
    public View emailUnderline;
    /**
     * The field in which the user enters their email address
     */
    public EditText emailField;
    /**
     * Tag image next to the email field
     */
    public ImageView emailTag;
    /**
     * a view containing all success messages
     */
    public View successContainer;
    /**
     * The white panel that is animated on success
     */
    public View whitePanel;
    /**
     * a container layout around the email field and the purple button
     */
    public View emailButtonContainer;
    /**
     * View of the mail image
     */
    public View mailImageView;
    /**
     * the purple button used to submit the email
     */
    public ActionButton purpleButton;

    /**
     * Set only on a LoginSuccess result and never cleared here.
     */
    public boolean loggedIn;

    private Disposable resetDisposable;

    public static View getSuccessContainer(ResetPasswordActivity activity) {
        return activity.successContainer;
    }

    public static View getEmailButtonContainer(ResetPasswordActivity activity) {
        return activity.emailButtonContainer;
    }

    public static View getMailImageView(ResetPasswordActivity activity) {
        return activity.mailImageView;
    }

    private boolean onEditorAction(TextView view, int keyCode, KeyEvent e) {
        // A null KeyEvent comes with IME actions, so either the Enter key or the Done action
        // submits like the button. Returning false lets default editor handling continue.
        if ((e != null && (e.getKeyCode() == KeyEvent.KEYCODE_ENTER) && e.getAction() == KeyEvent.ACTION_DOWN) || (keyCode == EditorInfo.IME_ACTION_DONE)) {
            purpleButton.click();
        }
        return false;
    }

    private void onEmailFocusChanged(final View view, final boolean hasFocus) {
        // Any focus change clears the current error before the field feedback is updated.
        hideError();
        WifiFieldFeedback.updateFocusState(this, hasFocus, WifiFieldFeedback.ValidationType.EMAIL_FIELD, emailTag, emailField, emailUnderline, errorView, null, MAX_EMAIL_LENGTH);
    }

    private void onLoginResult(LoginStatus loginStatus) {
        Logger2.debug(TAG, "onResult() called with: loginStatus = [" + loginStatus + "]");
        if (loginStatus == LoginStatus.LoginSuccess) {
            loggedIn = true;
        }


    }

    private void onResetError(Throwable error) throws Exception {
        handleError(error);
    }

    private void onResetSuccess() throws Exception {
        Logger2.debug(TAG, "resetPassword()::Success");
        showSuccessAnimation();
        hideError();
    }

    /**
     * Check the login status and remember a successful login
     */
    public void checkLoginStatus() {
        M2Application.authManager().saveProfile(ResetPasswordActivity.this::onLoginResult);
    }

    /**
     * Animate the white panel to the height of the success container and fade in the success views
     */
    public final void showSuccessAnimation() {
        // The target height is read from successContainer now, so it must already be laid out. Its
        // alpha keeps it unseen until the fade.
        final Animation animation = new ViewHeightAnimation(whitePanel, successContainer.getHeight(), PANEL_ANIMATION_DURATION, true /*fillAfter*/);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // Posting defers the fades until after the animation has started.
                successContainer.post(() -> {
                    fadeViewsIn();
                });

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                Logger2.debug(TAG, "ANIMATION END");
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            private void fadeViewsIn() {
                // Email form fades out over 0 to 500 ms and the mail image fades in over 0 to 1000
                // ms. Success text fades in from 500 to 1000 ms, after the form is gone.
                emailButtonContainer.animate().alpha(0f).setDuration(500).start();
                mailImageView.animate().alpha(1f).setDuration(1000).start();
                successContainer.animate().alpha(1f).setDuration(500).setStartDelay(500).start();
            }

        });
        whitePanel.startAnimation(animation);

    }

    public final void handleError(Throwable error) {

    }

    public final void requestPasswordReset() {
        Logger2.debug(TAG, "resetPassword()::");
        hideError();
        // Clearing focus fires onEmailFocusChanged before validation, so validation's error
        // display is not immediately hidden by it.
        emailField.clearFocus();
        boolean valid = WifiFieldFeedback.validate(ResetPasswordActivity.this, emailField, null, emailUnderline, errorView,
                WifiFieldFeedback.ValidationType.EMAIL_FIELD, false, MAX_EMAIL_LENGTH);
        if (valid) {
            // Progress is shown only for valid input.
            purpleButton.showProgress();
            String email = emailField.getText().toString();
            // The result is observed on the main thread because success starts view animations.
            resetDisposable = M2Application.getApiClient().getUserApi().sendRegistrationEmail(email)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(ResetPasswordActivity.this::onResetSuccess, ResetPasswordActivity.this::onResetError);
        }
    }

    /**
     * Set appropriate listeners to the various components of the view
     */
    public final void setupListeners() {
        emailField.setOnEditorActionListener(ResetPasswordActivity.this::onEditorAction);
        emailField.setOnFocusChangeListener(ResetPasswordActivity.this::onEmailFocusChanged);
        purpleButton.setOnClickListener(this);
    }

    /**
     * Initialize the View references to the XML layout and prefill the email from the intent
     */
    public final void initViews() {
        toolbar = (Toolbar) findViewById(R.id.activity_reset_password_topbar);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("");
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        toolbar.setNavigationIcon(R.drawable.arrow_back_white);
        errorView = (TextView) findViewById(R.id.activity_reset_password_email_error);
        emailUnderline = findViewById(R.id.activity_reset_password_email_underline);
        emailField = (EditText) findViewById(R.id.activity_reset_password_email);
        emailTag = (ImageView) findViewById(R.id.activity_reset_password_email_tag);
        successContainer = findViewById(R.id.activity_reset_password_success_container);
        whitePanel = findViewById(R.id.activity_reset_password_white_panel);
        emailButtonContainer = findViewById(R.id.activity_reset_password_email_button_container);
        mailImageView = findViewById(R.id.activity_reset_password_mail_image_view);

        purpleButton = new ActionButton((ViewGroup) findViewById(R.id.layout_purple_button_container));

        purpleButton.setText(getString(R.string.Send));


        // Must match the extra key used by the launching screen. A missing extra leaves the field
        // empty.
        final String EMAIL_IN_RESET_PASS_KEY = "EMAIL ADDRESS";
        Intent intent = getIntent();
        String emailAddressFromLogin = intent.getStringExtra(EMAIL_IN_RESET_PASS_KEY);

        if (emailAddressFromLogin != null) {
            emailField.setText(emailAddressFromLogin);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.layout_purple_button_view) {
            Navigator.hideKeyboard(ResetPasswordActivity.this);

            // The login check runs in parallel, and the reset request below does not wait for it.
            if (!loggedIn) {
                checkLoginStatus();
            }
            requestPasswordReset();

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_reset_password);
        initViews();
        setupListeners();
        // Login status is checked once on creation and again on submit until a success is
        // recorded.
        checkLoginStatus();
    }


    @Override
    public void onResume() {

        super.onResume();
    }

    @Override
    public void onDestroy() {
        if (resetDisposable != null) {
            resetDisposable.dispose();
        }
        super.onDestroy();
    }

    /**
     * Show the given error message for the email field
     */
    public final void showError(String text) {
        Logger2.debug(TAG, "SHOW ERROR");
        WifiFieldFeedback.showError(emailUnderline);
        errorView.setText(text);
        errorView.setVisibility(View.VISIBLE);
    }

    /**
     * Hide any error messages on the screen and reset the default error message in case no text is explicitly specified.
     */
    public final void hideError() {
        Logger2.debug(TAG, "HIDE ERROR");
        WifiFieldFeedback.hideError(emailUnderline);
        errorView.setVisibility(View.INVISIBLE);
        // Resets the default text so a later error shown without its own message reads
        // InvalidEmail.
        errorView.setText(getString(R.string.InvalidEmail));
    }

}
