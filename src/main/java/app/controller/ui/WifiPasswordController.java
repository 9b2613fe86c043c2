/*
 * Drives the screen where the user types the password for the chosen Wi-Fi network and hands it to
 * the device. Tapping the action button or pressing keyboard Done hides the keyboard, locks the
 * field and calls validateWifi. A validation status of 0 leads to connectToWifi, which sends the
 * SSID and password and calls listener.onComplete on success. A failure at either step shows the
 * password error and unlocks the field. While validation is pending, a connectivity broadcast that
 * finds no network replaces the form with the no-connection view. Global layout callbacks track
 * the soft keyboard to shift the bottom area, and the eye icon toggles masking.
 */
package app.controller.ui;

import android.content.Context;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.net.ConnectivityManager;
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
import android.widget.ScrollView;
import android.widget.TextView;

import com.zenvalin.mobile_sdk.camera_core.util.Log;
import com.norlenex.nubo.R;
import com.norlenex.nubo.application.M2Application;
import com.norlenex.nubo.feature.setup.SetupActivity;
import com.norlenex.nubo.receivers.NetworkChangeReceiver;

import app.camera2.WifiConfigRequest;
import app.camera2.WifiValidationResult;

import app.player.MediaPlayer;
import app.player.Pausable;

import util.Navigator;
import util.NetworkUtils2;
import util.WifiFieldFeedback;

import listeners.SetupListener;
import api.ApiCallback;
import widget.ActionButton;
import logging.Logger2;

public class WifiPasswordController implements Pausable, View.OnClickListener, ViewTreeObserver.OnGlobalLayoutListener {

    public static final int DELAY_MS = 5000;
    public static final String TAG = "WiFiPasswordController";
    /**
     * 120000 ms is two minutes before goToConnectionTooLongScreen runs.
     */
    public static final int TIMEOUT_MS = 120000;
    public Context context;
    /**
     * Set by connectToWifi and cleared only by handleConnectFailure. While it is true,
     * validateWifi and onNetworkChange return early and repeated connect calls do nothing.
     */
    public volatile boolean connecting;
    /**
     * Last keyboard state seen by onGlobalLayout, so the scroll and translation changes run once
     * per show or hide rather than on every layout pass.
     */
    public boolean keyboardVisible;
    /**
     * Serialises validation result handling with the connectivity check in onNetworkChange, so the
     * two never change the layout at the same time.
     */
    public final Object lock = new Object();
    /**
     * Replaced on each registerNetworkReceiver call; unregisterNetworkReceiver always acts on the
     * current instance.
     */
    public NetworkChangeReceiver networkReceiver;
    public String ssid;
    public final Handler handler;
    /**
     * Holds the runnable that startTimeout posts, so that stopTimeout can remove exactly that
     * callback.
     */
    public Runnable timeoutRunnable;
    /**
     * Makes showError set the TryAgain label only once; later failures keep it.
     */
    public boolean tryAgainShown = false;
    public SetupListener listener;
    public MediaPlayer screenChanger;
    /**
     * Stays false until the first validation starts. Before that, onNetworkChange ignores every
     * broadcast.
     */
    public volatile boolean validating;
    /**
     * Mirrors the eye icon's selected state. False means the field is masked, which matches the
     * setup in bindListeners and bindViews.
     */
    public boolean passwordVisible = false;
    public WifiPasswordViews views;

    /**
     * bindViews must come first because bindListeners and hideError use the views it looks up.
     * The receiver is registered last so no broadcast reaches onNetworkChange before the views
     * exist.
     */
    public WifiPasswordController(Context context, View rootView, String ssid, MediaPlayer screenChanger, SetupListener listener) {
        this.context = context;
        this.listener = listener;
        this.screenChanger = screenChanger;
        views = new WifiPasswordViews();
        views.rootView = rootView;
        this.ssid = ssid;
        this.validating = false;
        // Bound to the constructing thread's looper, so goToConnectionTooLongScreen runs on that
        // thread.
        this.handler = new Handler();
        bindViews();
        bindListeners();
        hideError();
        registerNetworkReceiver();
    }

    @Override
    public void stop() {
        com.zenvalin.mobile_sdk.camera_core.util.Log.d(TAG, "cleanup()");
        unregisterNetworkReceiver();
        // Restores the title in case showConnectionLost hid it.
        showPasswordPrompt();
        views.rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        // The button is disabled so no click reaches onSaveButtonClick after teardown.
        views.actionButton.setButtonEnabled(false);
        stopTimeout();

    }

    @Override
    public void pause() {

        stopTimeout();

    }

    /**
     * Left empty, so a timeout cancelled by pause is not restarted here.
     */
    @Override
    public void resume() {

    }

    public final void bindListeners() {
        // Every controller starts with an empty password field.
        views.passwordField.setText("");
        views.actionButton.setOnClickListener(this);
        views.eyeIcon.setOnClickListener(this);
        views.passwordField.setOnFocusChangeListener((v, hasFocus) -> onPasswordFocusChanged(v, hasFocus));
        views.passwordField.setOnEditorActionListener((v, actionId, event) -> onEditorAction(v, actionId, event));
        // Drives keyboard detection in onGlobalLayout; stop removes this listener.
        views.rootView.getViewTreeObserver().addOnGlobalLayoutListener(this);
        views.passwordField.setTransformationMethod(PasswordTransformationMethod.getInstance());

        enablePasswordField();

    }

    public final void bindViews() {

        ViewGroup buttonContainer = views.rootView.findViewById(R.id.controller_wifi_password_button_layout);

        views.titleText = views.rootView.findViewById(R.id.controller_wifi_password_title_view);
        // Needs titleText, which is looked up on the line above.
        showPasswordPrompt();
        views.eyeIcon = views.rootView.findViewById(R.id.activity_setup_wifi_password_eye_view);
        views.eyeIcon.setSelected(false);
        views.passwordField = views.rootView.findViewById(R.id.activity_setup_wifi_password_field_view);
        views.passwordField.clearFocus();
        // Masked input with suggestions off. enablePasswordField sets the same flags again after
        // disablePasswordField clears them.
        views.passwordField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        views.tagIcon = views.rootView.findViewById(R.id.activity_setup_wifi_password_tag_view);
        views.underline = views.rootView.findViewById(R.id.activity_setup_wifi_password_underline_view);
        views.errorText = views.rootView.findViewById(R.id.activity_setup_wifi_password_error_view);
        views.actionButton = new ActionButton(buttonContainer);
        views.actionButton.setText(context.getString(R.string.Continue));
        views.checkIcon = views.rootView.findViewById(R.id.activity_setup_wifi_password_field_check_view);


        views.bottomFlipper = views.rootView.findViewById(R.id.id_setup_flipper_bottom);
        views.scrollView = views.rootView.findViewById(R.id.activity_setup_scroll_view);
        views.fieldContainer = views.rootView.findViewById(R.id.controller_wifi_password_field_container);
        // The form starts visible and the no-connection view hidden; showConnectionLost and
        // showPasswordErrorState switch between these two states.
        views.fieldContainer.setVisibility(View.VISIBLE);
        views.noConnectionView = views.rootView.findViewById(R.id.controller_wifi_password_no_connection_view);
        views.noConnectionView.setVisibility(View.GONE);
    }


    public final void connectToWifi() {

        Log.d(TAG, "connectToWifi()");
        if (connecting) {
            return;
        }
        connecting = true;

        WifiConfigRequest request = new WifiConfigRequest();
        request.setSsid(ssid);
        // The field was disabled in onSaveButtonClick, so this is the same text that validateWifi
        // checked.
        request.setPassword(views.passwordField.getText().toString());

        M2Application.getApiClient().device().sendWifiConfig(request, new ApiCallback<String>() {
            @Override
            public void onSuccess(String s) {
                handleSaveResponse();
            }

            @Override
            public void onFailure() {
                handleConnectFailure();
            }
        });
    }

    public final void disablePasswordField() {
        Logger2.debug(TAG, "disablePasswordField() ");
        views.passwordField.setEnabled(false);
        views.passwordField.setFocusable(false);
        // Input type 0 is TYPE_NULL, so the field accepts no keyboard input until
        // enablePasswordField restores the password flags.
        views.passwordField.setInputType(0);
    }

    public final void enablePasswordField() {

        Logger2.debug(TAG, "enablePasswordField() ");
        views.passwordField.setEnabled(true);
        views.passwordField.setFocusable(true);
        // View.setFocusable(false) also clears focusable-in-touch-mode, so this line is needed for
        // a tap to focus the field again.
        views.passwordField.setFocusableInTouchMode(true);
        views.passwordField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        views.passwordField.invalidate();
        // Clearing focus keeps the keyboard from opening on its own when the field is unlocked
        // after an error.
        views.passwordField.clearFocus();
        views.passwordField.requestLayout();
    }

    /**
     * Runs only when the runnable posted by startTimeout fires. It calls screenChanger's reset,
     * setSpeed(SCREEN_24) and seekTo(SCREEN_18) in that order.
     */
    public final void goToConnectionTooLongScreen() {
        Log.d(TAG, "goToConnectionTooLongScreen()");
        screenChanger.reset();
        screenChanger.setSpeed(SetupActivity.SCREEN_24);
        screenChanger.seekTo(SetupActivity.SCREEN_18);
    }

    @Override
    public void onClick(View v) {
        Logger2.debug(TAG, "ON CLICK");
        int id = v.getId();
        // The action button's clicks are recognised by R.id.layout_purple_button_view, and clicks
        // from any other id are ignored.
        if (id == R.id.layout_purple_button_view) {
            Logger2.debug(TAG, "LOADING BUTTON CLICK");
            onSaveButtonClick();
        } else if (id == R.id.activity_setup_wifi_password_eye_view) {
            togglePasswordVisibility();
        }
    }

    @Override
    public void onGlobalLayout() {

        Rect r = new Rect();
        views.rootView.getWindowVisibleDisplayFrame(r);
        // The hidden height is the root height minus the visible frame. For example, a 2000 px
        // root with a 1100 px visible frame gives 900, which is above 2000 / 4 = 500, so the
        // keyboard counts as shown. A status-bar-sized gap stays below the quarter.
        int heightDiff = views.rootView.getRootView().getHeight() - (r.bottom - r.top);

        if (heightDiff > views.rootView.getRootView().getHeight() / 4) {

            if (!keyboardVisible) {
                keyboardVisible = true;
                // Keyboard is visible
                Navigator.updateScrollForKeyboard(true, views.scrollView);
                // Posted so that the shift is worked out from bottomFlipper's height after the
                // current layout pass.
                views.bottomFlipper.post(() -> raiseAboveKeyboard());
            }

        } else {
            if (keyboardVisible) {
                keyboardVisible = false;
                // The reset is posted and runs after this pass, while updateScrollForKeyboard runs
                // at once.
                views.scrollView.post(() -> resetScrollAndLayout());
                Navigator.updateScrollForKeyboard(false, views.scrollView);

            }
        }
    }

    public final void hideError() {


        Log.d(TAG, "hideError()");
        WifiFieldFeedback.hideError(views.underline, views.errorText);
        views.checkIcon.setVisibility(View.GONE);
        views.checkIcon.invalidate();
    }


    /**
     * Clearing connecting lets the next tap validate and send again. validating stays true, so
     * connectivity loss is still watched.
     */
    public final void handleConnectFailure() {
        connecting = false;
        showPasswordErrorState();
    }

    public final void onNetworkChange() {

        Log.d(TAG, "onNetworkChange()");
        if (connecting || !validating) {
            return;
        }

        synchronized (lock) {
            // Only a lost connection changes the layout here. Getting the connection back does not
            // bring the form back; showPasswordErrorState does that after a failure.
            if (!NetworkUtils2.isConnected(context)) {
                showConnectionLost();
            }
        }
    }

    /**
     * The field is disabled before validateWifi reads its text, so the value cannot change while
     * the request runs. The old error is hidden so it does not stay visible during loading.
     */
    public final void onSaveButtonClick() {
        Log.d(TAG, "onSaveButtonClick()");
        Navigator.hideKeyboard(context);
        disablePasswordField();
        screenChanger.disableBack();
        views.actionButton.showLoading();
        hideError();
        validateWifi();
    }

    public final void handleSaveResponse() {
        Logger2.debug(TAG, "onSaveWifiResponse: ");
        listener.onComplete();
    }

    /**
     * Handles a failed request as opposed to a bad status. It shows the same error, but the
     * receiver stays registered, so a later connectivity loss can still swap the layout.
     */
    public final void handleValidationFailure() {
        Logger2.error(TAG, "onError: ");
        synchronized (lock) {
            showPasswordErrorState();
        }
    }

    /**
     * The receiver is dropped first, so later connectivity broadcasts no longer reach
     * onNetworkChange. Status 0 goes on to send the config, and any other status shows the
     * password error.
     */
    public final void handleValidationResponse(WifiValidationResult validation) {

        Logger2.debug(TAG, "onResponse() called with: validation = [" + validation + "]");
        synchronized (lock) {

            unregisterNetworkReceiver();
            if (validation.getStatus() == 0) {

                connectToWifi();

            } else {

                showPasswordErrorState();
            }
        }
    }

    private void raiseAboveKeyboard() {
        // The flipper moves up by half its height minus its bottom padding. A height of 200 with
        // padding 20 gives a shift of 80 px. resetScrollAndLayout sets it back to 0.
        int shiftAmount = views.bottomFlipper.getHeight() / 2 - views.bottomFlipper.getPaddingBottom();
        views.bottomFlipper.setTranslationY(-shiftAmount);
    }

    private void resetScrollAndLayout() {
        views.bottomFlipper.setTranslationY(0);
        // Scrolls to the bottom of the content after the keyboard closes.
        views.scrollView.fullScroll(ScrollView.FOCUS_DOWN);
    }

    private void onPasswordFocusChanged(View v, boolean hasFocus) {
        // Restyles the tag icon, underline, error text and check icon whenever focus changes,
        // passing NO_VALIDATION_FIELD as the validation type.
        WifiFieldFeedback.updateFieldState(
                context,
                v.hasFocus(),
                WifiFieldFeedback.ValidationType.NO_VALIDATION_FIELD,
                views.tagIcon,
                views.passwordField,
                views.underline,
                views.errorText,
                views.checkIcon,
                0);
    }

    private boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            views.actionButton.performClick();

        }
        // Returning false lets the TextView's default handling of the action run as well.
        return false;
    }

    public final void registerNetworkReceiver() {

        Log.d(TAG, "registerNetworkChangeReceiver()");
        // Drops any earlier receiver first, so two receivers never feed onNetworkChange at once.
        if (networkReceiver != null) {
            unregisterNetworkReceiver();
        }

        networkReceiver = new NetworkChangeReceiver(() -> onNetworkChange());
        context.registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /**
     * Brings back the form from the no-connection layout, shows the error and unlocks the field
     * for another attempt.
     */
    public final void showPasswordErrorState() {

        Log.d(TAG, "showPasswordErrorLayout()");
        showPasswordPrompt();
        views.noConnectionView.setVisibility(View.GONE);
        views.fieldContainer.setVisibility(View.VISIBLE);
        showError();
        enablePasswordField();
    }

    public final void showError() {
        Log.d(TAG, "showError()");
        // The two messages are joined by a newline, so they show as two lines under the field.
        String message = context.getString(R.string.ConnectingNetworkError) + "\n" +
                context.getString(R.string.WrongPasswordError);
        WifiFieldFeedback.showError(context, views.underline, views.errorText, message);
        views.checkIcon.setVisibility(View.VISIBLE);
        screenChanger.reset();
        // Re-enabled so that a new tap runs onSaveButtonClick again.
        views.actionButton.setButtonEnabled(true);

        if (!tryAgainShown) {
            views.actionButton.setText(context.getString(R.string.TryAgain));
            tryAgainShown = true;
        }
    }

    public final void showPasswordPrompt() {

        // The title is EnterPassword formatted with the SSID.
        views.titleText.setText(String.format(context.getString(R.string.EnterPassword), ssid));
        views.titleText.setVisibility(View.VISIBLE);
    }

    public final void showConnectionLost() {
        Log.d(TAG, "showConnectionLostLayout()");
        views.titleText.setVisibility(View.GONE);
        views.fieldContainer.setVisibility(View.GONE);
        views.noConnectionView.setVisibility(View.VISIBLE);
    }

    public final void startTimeout() {

        Log.d(TAG, "startTimer()");
        // Cancels any pending runnable first, so only one timeout is ever queued and each call
        // restarts the full 120000 ms.
        stopTimeout();
        timeoutRunnable = () -> goToConnectionTooLongScreen();
        handler.postDelayed(timeoutRunnable, TIMEOUT_MS);
    }

    public final void stopTimeout() {

        Log.d(TAG, "stopTimer()");
        if (handler != null) {
            // Removes only the current timeoutRunnable, not other callbacks on the handler.
            handler.removeCallbacks(timeoutRunnable);
        }
    }

    public final void togglePasswordVisibility() {

        Log.d(TAG, "triggerPasswordHide()");

        if (passwordVisible) {
            views.eyeIcon.setSelected(false);
            views.passwordField.setTransformationMethod(
                    PasswordTransformationMethod.getInstance());

            // Puts the cursor back at the end of the text after the transformation changes.
            views.passwordField.setSelection(views.passwordField.length());
            passwordVisible = false;
        } else {
            views.eyeIcon.setSelected(true);
            views.passwordField.setTransformationMethod(
                    HideReturnsTransformationMethod.getInstance());

            views.passwordField.setSelection(views.passwordField.length());
            passwordVisible = true;
        }
    }

    /**
     * unregisterReceiver throws IllegalArgumentException for a receiver that is not registered.
     * Swallowing it lets this run more than once, as it does from handleValidationResponse and
     * then stop.
     */
    public final void unregisterNetworkReceiver() {
        Log.d(TAG, "unregisterNetworkChangeReceiver()");
        try {
            context.unregisterReceiver(networkReceiver);
        } catch (IllegalArgumentException e) {
        }
    }

    /**
     * validating is set before the request, which activates the connection-lost check in
     * onNetworkChange.
     */
    public final void validateWifi() {

        Log.d(TAG, "validateWifi()");
        if (connecting) {
            return;
        }

        validating = true;
        // The field text read here is the one that connectToWifi later sends, since the field
        // stays disabled until a failure.
        M2Application.getApiClient().device().validateWifi(ssid, views.passwordField.getText().toString(), new ApiCallback<WifiValidationResult>() {
                    @Override
                    public void onSuccess(WifiValidationResult validation) {
                        handleValidationResponse(validation);
                    }

                    @Override
                    public void onFailure() {


                        handleValidationFailure();
                    }
                }
        );
    }

    /**
     * Views collected in this controller
     */
    public static class WifiPasswordViews {


        public View rootView;
        public TextView errorText;
        public ImageView checkIcon;
        public View fieldContainer;
        public View noConnectionView;
        public ActionButton actionButton;
        public TextView titleText;
        public ImageView eyeIcon;
        public EditText passwordField;
        public ImageView tagIcon;
        public View underline;
        public ScrollView scrollView;
        public View bottomFlipper;
    }


}
