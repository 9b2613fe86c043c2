/*
 * Runs the login screen: it binds the layout views, validates the email and password fields, and
 * passes the credentials to a DemoLoginTask on the application's auth task runner, whose integer
 * result handleLoginResult turns into navigation or an inline error. initViews must run before
 * setupListeners, because the listeners are attached to the views it looks up. While a request
 * runs, the login button shows a loading state, and an error result resets it. A zone-found result
 * scales up a background view and, after a delay, opens the main screen through a Handler that
 * onResume creates and onPause clears.
 */
package com.norlenex.nubo.feature.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.zenvalin.mobile_sdk.media_client.util.concurrent.ThreadUtils;
import com.norlenex.nubo.R;
import com.norlenex.nubo.application.M2Application;
import com.norlenex.nubo.feature.common.basetrackedactivites.BaseTrackedActionBarActivity;
import com.norlenex.nubo.feature.resetpassword.ResetPasswordActivity;
import com.norlenex.nubo.feature.welcome.WelcomeActivity;

import androidx.annotation.StringRes;

import widget.ActionButton;

import login.task.DemoLoginTask;

import screennav.Navigator;
import screennav.ScreenId;

import util.WifiFieldFeedback;

import us.ResultCode;

public class LoginActivity extends BaseTrackedActionBarActivity implements ViewTreeObserver.OnGlobalLayoutListener {

    /**
     * Time between the start of the success animation and the main-screen launch; the launch is
     * dropped if onPause runs first.
     */
    public static final int LOGIN_REDIRECT_DELAY_MS = 1500;
    public static final int ANIMATION_DURATION_MS = 1_000;
    public static final int FIELD_FEEDBACK_FLAGS = 64;

    public Context context;
    /**
     * Starts true so that the single toggle in initViews leaves the field masked and this flag
     * false.
     */
    public boolean passwordVisible = true;
    public RelativeLayout rootView;
    public ImageView passwordEyeIcon;
    public EditText emailField;
    public EditText passwordField;
    public View forgotPasswordView;
    public ActionButton loginButton;
    public int debugTapCount = 0;

    public ImageView emailTag;
    public ImageView passwordTag;
    public View emailUnderline;
    public View passwordUnderline;
    public TextView emailError;
    public TextView passwordError;

    /**
     * Created anew on every resume; it carries the delayed main-screen launch so that onPause can
     * drop it.
     */
    public Handler handler;

    public View expandableBackground;
    public View loginButtonHolder;

    public static void openMainScreen() {
        Navigator.INSTANCE.startScreen(ScreenId.FIRST_SCREEN);
    }

    public final void animateExpandBackground() {
        // Both heights are ints, so the ratio is whole-number division before widening; a 2000 px
        // root and a 300 px background give 4000 / 300 = 13, and scaleXBy adds that to the current
        // scale.
        float scale = (rootView.getHeight() * 2) / expandableBackground.getHeight();
        loginButton.showSuccess();
        expandableBackground.setAlpha(1f);
        expandableBackground
                .animate()
                .scaleXBy(scale)
                .scaleYBy(scale)
                .setDuration(ANIMATION_DURATION_MS)
                .start();
    }

    public final void onLoginSuccess() {
        // The login result can arrive off the main thread, so the animation and the delayed launch
        // are posted to the UI thread.
        runOnUiThread(this::animateLoginSuccess);
    }

    private void animateLoginSuccess() {
        animateExpandBackground();
        handler.postDelayed(LoginActivity::openMainScreen, LOGIN_REDIRECT_DELAY_MS);
    }

    public final void openNextStep() {
        Navigator.INSTANCE.startScreen(ScreenId.NO_CAMERA_LINKED, null);
    }

    public final void openResetPassword() {
        Intent intent = new Intent(LoginActivity.this, ResetPasswordActivity.class);
        // The reset screen gets whatever is typed at that moment, which may be empty.
        intent.putExtra("EMAIL ADDRESS", emailField.getText().toString());
        startActivity(intent);
    }

    public final void togglePasswordVisibility() {
        // The eye icon is selected exactly while the password shows as plain text.
        if (passwordVisible) {
            passwordEyeIcon.setSelected(false);
            passwordField.setTransformationMethod(PasswordTransformationMethod.getInstance());
            // Puts the cursor back at the end of the text after the transformation is swapped.
            passwordField.setSelection(passwordField.length());
            passwordVisible = false;
        } else {
            passwordEyeIcon.setSelected(true);
            passwordField.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            passwordField.setSelection(passwordField.length());
            passwordVisible = true;
        }
    }

    public final void initViews() {
        rootView = findViewById(R.id.login_screen_rootview);
        // Lets onGlobalLayout re-place the button and the background after every layout pass of
        // the root view.
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(this);

        Toolbar toolbar = findViewById(R.id.activity_login_top_bar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle("");
        }

        passwordEyeIcon = findViewById(R.id.login_password_eye);
        emailField = findViewById(R.id.login_email);
        passwordField = findViewById(R.id.login_password);

        passwordField.setInputType(
                InputType.TYPE_CLASS_TEXT
                        | InputType.TYPE_TEXT_VARIATION_PASSWORD
                        | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);

        // passwordVisible is still true here, so this call masks the field and clears the flag.
        togglePasswordVisibility();

        emailTag = findViewById(R.id.login_email_tag);
        passwordTag = findViewById(R.id.login_pass_tag);
        emailUnderline = findViewById(R.id.login_email_underline);
        passwordUnderline = findViewById(R.id.login_pass_underline);
        emailError = findViewById(R.id.login_email_error);
        passwordError = findViewById(R.id.login_pass_error);
        expandableBackground = findViewById(R.id.expandable_background);
        loginButtonHolder = findViewById(R.id.login_button_holder);

        ViewGroup loginButtonContainer = findViewById(R.id.layout_purple_button_container);
        loginButton = new ActionButton(loginButtonContainer);
        loginButton.setText(getString(R.string.Login));

        forgotPasswordView = findViewById(R.id.login_forgot_password);
        forgotPasswordView.setVisibility(View.VISIBLE);

        showAppVersion();
    }

    /**
     * Both fields are validated before the results are combined, so each field gets its own
     * feedback; chaining the calls with && would skip the password check whenever the email fails.
     */
    public final boolean validateInputs() {
        boolean isEmailValid =
                WifiFieldFeedback.validateField(
                        context,
                        emailField,
                        null,
                        emailUnderline,
                        emailError,
                        WifiFieldFeedback.ValidationType.EMAIL_FIELD,
                        false,
                        0);

        boolean isPasswordValid =
                WifiFieldFeedback.validateField(
                        context,
                        passwordField,
                        null,
                        passwordUnderline,
                        passwordError,
                        WifiFieldFeedback.ValidationType.PASS_FIELD,
                        false,
                        0);

        return isEmailValid && isPasswordValid;
    }

    // Maps the login result code to the next screen or to an error message.
    public final void handleLoginResult(int loginResult) {
        // Only the error branches reset the loading button, through showErrorResource;
        // RESULT_ZONES_FOUND and RESULT_LOGIN_SUCCESS leave it loading while the app navigates
        // away, and any unlisted code shows the generic error.
        switch (loginResult) {
            case ResultCode.RESULT_ZONES_FOUND:
                onLoginSuccess();
                break;
            case ResultCode.RESULT_NO_ZONES:
                openNextStep();
                break;
            case ResultCode.RESULT_NETWORK_ERROR:
                showErrorResource(R.string.NoInternetConnection);
                break;
            case ResultCode.RESULT_USER_NOT_FOUND:
                showErrorResource(R.string.UserCouldNotBeFound);
                break;
            case ResultCode.RESULT_WRONG_PASSWORD:
                showErrorResource(R.string.PasswordDoesntMatch);
                break;
            case ResultCode.RESULT_LOGIN_SUCCESS:
                Navigator.INSTANCE.startScreen(ScreenId.ZONE_WIZARD);
                break;
            case ResultCode.RESULT_ACCOUNT_BLOCKED:
                showErrorResource(R.string.BlockedUserError);
                break;
            default:
                showErrorResource(R.string.AnErrorOccuredPleaseTryAgain);
                break;
        }
    }

    public final void attemptLogin() {
        // Runs even when validation then fails, so old error state is cleared before the new field
        // feedback is drawn.
        prepareForLogin();
        if (validateInputs()) {
            loginButton.showLoading();
            performLogin(emailField.getText().toString(), passwordField.getText().toString());
        }
    }

    public final void performLogin(String email, String password) {
        DemoLoginTask task = new DemoLoginTask(email, password);
        // handleLoginResult receives the task's result code, possibly off the main thread, which
        // is why the UI work it triggers is posted.
        M2Application.authTaskRunner().execute(task, this::handleLoginResult);
    }

    public final void clearInputFocus() {
        emailField.clearFocus();
        passwordField.clearFocus();
    }

    /**
     * Clearing focus fires each focused field's focus listener with hasFocus false.
     */
    public final void prepareForLogin() {
        util.Navigator.hideKeyboard(this);
        showInvalidPassword();
        clearInputFocus();
    }

    private void onLoginClick(View v) {
        attemptLogin();
    }

    private void onPasswordToggleClick(View v) {
        togglePasswordVisibility();
    }

    private void onForgotPasswordClick(View v) {
        openResetPassword();
    }

    private void onEmailFocusChanged(View v, boolean hasFocus) {
        WifiFieldFeedback.onFieldFocusChanged(
                context,
                hasFocus,
                WifiFieldFeedback.ValidationType.EMAIL_FIELD,
                emailTag,
                emailField,
                emailUnderline,
                emailError,
                null,
                FIELD_FEEDBACK_FLAGS);
    }

    private void onPasswordFocusChanged(View v, boolean hasFocus) {
        WifiFieldFeedback.onFieldFocusChanged(
                context,
                hasFocus,
                WifiFieldFeedback.ValidationType.PASS_FIELD,
                passwordTag,
                passwordField,
                passwordUnderline,
                passwordError,
                null,
                FIELD_FEEDBACK_FLAGS);
    }

    private boolean onPasswordEditorAction(TextView v, int actionId, @Nullable KeyEvent event) {
        // Both a hardware Enter key-down and the keyboard's Done action start a login through the
        // login button.
        if ((event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN)
                || actionId == EditorInfo.IME_ACTION_DONE) {
            loginButton.performClick();
        }
        // Returning false leaves the event unconsumed, so the keyboard's default handling still
        // runs.
        return false;
    }

    private void onBackClick(View v) {
        onBackPressed();
    }

    private void onDebugTap(View v) {
        if (debugTapCount++ > 5) {
            debugTapCount = 0;
            Toast.makeText(context, "DEBUG Set credentials", Toast.LENGTH_SHORT).show();
            emailField.setText("null");
            passwordField.setText("null");
        }
    }

    public void setupListeners() {
        loginButton.setOnClickListener(this::onLoginClick);
        passwordEyeIcon.setOnClickListener(this::onPasswordToggleClick);
        forgotPasswordView.setOnClickListener(this::onForgotPasswordClick);
        emailField.setOnFocusChangeListener(this::onEmailFocusChanged);
        passwordField.setOnFocusChangeListener(this::onPasswordFocusChanged);
        passwordField.setOnEditorActionListener(this::onPasswordEditorAction);
        // The back button is looked up here and not kept in a field, because nothing else uses it.
        findViewById(R.id.activity_login_back_button).setOnClickListener(this::onBackClick);
    }

    public final void showAppVersion() {
        TextView buildVersion = findViewById(R.id.app_version_text_view);
        buildVersion.setText(String.format("%s : %s", getString(R.string.AppVersion), "24.10.2"));
    }

    public final void showErrorResource(@StringRes int error) {
        showErrorMessage(getString(error));
        // Without this reset the button would stay in its loading state after a failed login. The
        // result may arrive off the main thread, so the reset is posted like the error text.
        ThreadUtils.runOnUiThread(() -> loginButton.resetState(true));
    }

    private void displayErrorMessage(String errorMessage) {
        // Any login error is shown in the password error slot, while both underlines are marked.
        passwordError.setText(errorMessage);
        passwordError.setVisibility(View.VISIBLE);
        WifiFieldFeedback.showErrorUnderline(emailUnderline);
        WifiFieldFeedback.showErrorUnderline(passwordUnderline);
    }

    public void showErrorMessage(String errorMessage) {
        ThreadUtils.runOnUiThread(() -> displayErrorMessage(errorMessage));
    }

    /**
     * Clears error state despite its name: it resets both underlines and hides the error view, and
     * it preloads the invalid-password text for the next validation.
     */
    public void showInvalidPassword() {
        WifiFieldFeedback.resetUnderline(emailUnderline);
        WifiFieldFeedback.resetUnderline(passwordUnderline);
        passwordError.setVisibility(View.INVISIBLE);
        passwordError.setText(getString(R.string.InvalidPassword));
    }

    @Override
    public void onBackPressed() {
        // super is not called; the welcome screen is opened with CLEAR_TASK and NEW_TASK instead,
        // so the task is rebuilt without this screen.
        Intent intent = new Intent(this, WelcomeActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // Used by the field-feedback helpers and by the toast.
        context = this;
        initViews();
        setupListeners();
    }

    @Override
    public void onGlobalLayout() {
        // With the holder's top at 1200 px on screen and a 400 px background, the background's Y
        // becomes 1200 - 200 = 1000, which centres it on that edge; the button is centred the same
        // way.
        int[] locations = {0, 0};
        loginButtonHolder.getLocationOnScreen(locations);
        expandableBackground.setY(locations[1] - (expandableBackground.getHeight() / 2));
        loginButton.getView().setY(locations[1] - (loginButton.getView().getHeight() / 2));
    }

    @Override
    public void onPause() {
        super.onPause();
        if (handler != null) {
            // A null token removes every pending callback, including a main-screen launch still
            // waiting out its delay.
            handler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // A new Handler is needed because onPause emptied the previous one.
        handler = new Handler();
        loginButton.resetState(false);
        // Any stored session is cleared each time the screen comes to the foreground.
        M2Application.getSessionManager().setSession(null);
    }
}
