/*
 * Welcome screen from which the user can open login, see a language message, or start a demo
 * session by tapping the demo view or shaking the device. A demo start shows a loading button and,
 * 2000 ms later, asks ResetPasswordPresenter to run its request. The presenter answers through the
 * PasswordResetView callbacks, each routed through TaskRunner.runOnMainThread: an error shows a
 * toast and re-enables login, no linked camera opens NoCameraLinkedActivity, and success grows a
 * view before opening the zones dashboard. Shake detection and the presenter link are set up in
 * onResume and torn down in onPause, so they are active only while the screen is in front.
 */
package com.norlenex.nubo.feature.welcome;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import deeplink.DeepLinkParser;

import com.norlenex.nubo.R;
import com.norlenex.nubo.application.M2Application;
import com.norlenex.nubo.feature.common.basetrackedactivites.BaseTrackedActivity;
import com.norlenex.nubo.feature.common.button.LoadingButtonView;
import com.norlenex.nubo.feature.nocameralinked.NoCameraLinkedActivity;
import com.norlenex.nubo.feature.zones.activity.ZonesDashboardActivity;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import tasks.TaskRunner;

import java.util.ArrayList;
import java.util.List;

import app.debug.ServerConfigDialog;

import password.reset.ResetPasswordPresenter;

import shakedetection.ShakeDetector;

import passwordreset.PasswordResetView;

import utils.Navigator;
import viewutils.TextStyler;

public class WelcomeActivity extends BaseTrackedActivity implements PasswordResetView {
    public static final String TAG = "WelcomeActivity";
    public static final int ANIMATION_DURATION_MS = 1000;
    public static final int PERMISSION_REQUEST_CODE = 123;
    public static final int EXIT_CONFIRM_DELAY_MS = 3000;
    /**
     * Factor applied to both axes of the expandable view in startExpandAnimation.
     */
    public static final int EXPAND_SCALE = 40;
    /**
     * Set by the first back press and cleared after EXIT_CONFIRM_DELAY_MS; a second press while it
     * is true closes the app.
     */
    public boolean exitPending;
    public LoadingButtonView loginButton;
    public View noAccountButton;
    public SensorManager sensorManager;
    public ResetPasswordPresenter controller;
    public ShakeDetector sensorListener;
    public Disposable subscription;

    public static Intent createIntent(Context context) {
        return new Intent(context, WelcomeActivity.class);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_welcome);

        // Created before anything else uses it, since onResume attaches and onPause detaches this
        // same presenter.
        controller = new ResetPasswordPresenter();
        initViews();
        bindClickListeners();
        // Runs only on creation, not on each resume.
        checkPermissions();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Undoes what startShakeDetection set up on the last resume, so detectors and
        // subscriptions do not pile up across pause and resume cycles.
        stopShakeDetection();
        controller.detach();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clears any deep link saved on the application object whenever this screen comes to the
        // front.
        M2Application.getInstance().setPendingDeepLink(null);
        resetState();
        startShakeDetection();
        controller.attach(this);
        // Enabled on every resume so login can be started.
        loginButton.setButtonEnabled(true);
    }

    public final void showLanguageMessage() {
        // Ignored while a demo request is loading, so the message cannot cover the pending result.
        if (loginButton.isLoading()) {
            return;
        }
        // The application's language template is filled with the localized Language string through
        // String.format.
        Navigator.showMessage(this, String.format(getLanguageFormat(), getString(R.string.Language)));
    }

    @NonNull
    public final String getLanguageFormat() {
        return M2Application.getLanguageTemplate();
    }

    public final void resetState() {
    }

    public final void initViews() {
        noAccountButton = findViewById(R.id.btn_no_account);
        noAccountButton.setVisibility(View.VISIBLE);
        loginButton = findViewById(R.id.login_button);
        setLogoVisible(true);
        setLogoText("");
        findViewById(R.id.shake_to_demo_view).setVisibility(View.VISIBLE);
        findViewById(R.id.shake_to_demo_view).setOnClickListener(this::onDemoViewClick);
    }

    private void onDemoViewClick(View view) {
        startLoginProgress();
    }

    public final void bindClickListeners() {
        loginButton.setOnClickListener(this::onLoginClick);
        noAccountButton.setOnClickListener(this::onNoAccountClick);
        findViewById(R.id.activity_welcome_debug_menu_button).setOnLongClickListener(this::onDebugMenuLongClick);
    }

    public final void openDebugMenu() {
    }

    public final void showDialog() {
        new ServerConfigDialog(this).show();
    }

    public final void setLogoVisible(boolean visible) {
        findViewById(R.id.eagle_eye_logo).setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    public final void setLogoText(String logoText) {
        TextView textView = findViewById(R.id.logo_text_view);
        textView.setText(logoText);
    }

    public final void checkPermissions() {
        List<String> permissionList = new ArrayList<>();
        // A value of -1 is PackageManager.PERMISSION_DENIED, so only permissions not yet granted
        // are collected.
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.RECORD_AUDIO) == -1) {
            permissionList.add(android.Manifest.permission.RECORD_AUDIO);
        }
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == -1) {
            permissionList.add(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }

        // With both permissions granted the list is empty and no request dialog is shown.
        if (permissionList.size() > 0) {
            requestPermissions(permissionList);
        }
    }

    public final void requestPermissions(List<String> permissionList) {
        // The array is sized to the list so toArray fills it instead of allocating a new one.
        String[] permissions = new String[permissionList.size()];
        ActivityCompat.requestPermissions(this, permissionList.toArray(permissions), PERMISSION_REQUEST_CODE);
    }

    private void onLoginClick(View view) {
        openLoginPage();
    }

    public final void openLoginPage() {
        DeepLinkParser.openLogin(this);
    }

    private void onNoAccountClick(View view) {
        showLanguageMessage();
    }

    private boolean onDebugMenuLongClick(View v) {
        openDebugMenu();
        // Returning true consumes the long click, so no ordinary click follows it.
        return true;
    }

    public final void startShakeDetection() {
        // Creates a new ShakeDetector and subscription on every call; stopShakeDetection must run
        // before the next call or the old listener stays registered.
        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        sensorListener = new ShakeDetector();
        sensorManager.registerListener(sensorListener, accelerometer, SensorManager.SENSOR_DELAY_UI);
        // Subscription work runs on the io scheduler while events are delivered on the main
        // thread, so onShakeEvent can touch views directly.
        subscription = sensorListener.shakeEvents()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(this::onShakeEvent);
    }

    private void onShakeEvent(String s) throws Exception {
        startLoginProgress();
    }

    private void showErrorAndEnable(@StringRes int stringId) {
        showToast(stringId);
        loginButton.setButtonEnabled(true);
    }

    public final void startLoginProgress() {
        // Repeated shakes or taps during loading are dropped here, so at most one delayed request
        // is pending at a time.
        if (loginButton.isLoading()) {
            return;
        }
        loginButton.startLoading();
        // The request starts 2000 ms after the loading state appears, posted on the button so it
        // runs on the main thread.
        loginButton.postDelayed(this::runControllerAction, 2000);
    }

    private void runControllerAction() {
        controller.requestReset();
    }

    public final void stopShakeDetection() {
        sensorManager.unregisterListener(sensorListener);
        subscription.dispose();
    }

    public final void showToast(@StringRes int stringId) {
        Toast.makeText(this, getString(stringId), Toast.LENGTH_LONG).show();
    }

    @Override
    public void onBackPressed() {
        // Example: press back at 0 ms and the flag is set; press again at 2500 ms and the app
        // exits; at 3000 ms the flag is cleared, so a press at 3500 ms only shows the message
        // again.
        if (exitPending) {
            finish();
            // Ends the whole process after finishing the activity, not just this screen.
            System.exit(0);
        } else {
            TextStyler.show(this, getString(R.string.PressAgainToExit), TextStyler.Duration.Short);
            exitPending = true;
            // The Handler is created on the main thread, so resetExitPending runs there as well.
            new Handler().postDelayed(this::resetExitPending, EXIT_CONFIRM_DELAY_MS);
        }
    }

    private void resetExitPending() {
        exitPending = false;
    }

    @Override
    public void showError(@StringRes int messageId) {
        // Presenter callbacks may arrive off the main thread; each one goes through
        // TaskRunner.runOnMainThread before touching views.
        TaskRunner.runOnMainThread(() -> showErrorAndEnable(messageId));
    }

    @Override
    public void onSuccess() {
        TaskRunner.runOnMainThread(this::startExpandAnimation);
    }

    @Override
    public void onNoCameraLinked() {
        TaskRunner.runOnMainThread(this::openNoCameraScreen);
    }

    private void openNoCameraScreen() {
        startActivity(NoCameraLinkedActivity.createIntent(this));
    }

    private void openZonesDashboard() {
        startActivity(ZonesDashboardActivity.createIntent(this));
    }

    public final void startExpandAnimation() {
        View view = findViewById(R.id.expandable_view);
        // first clean login button state when it's in loading state
        resetLoginButton();

        // Grows the view to 40 times its size over 1000 ms.
        view.animate()
                .scaleX(EXPAND_SCALE)
                .scaleY(EXPAND_SCALE)
                .setDuration(ANIMATION_DURATION_MS).start();

        // Posted with the same 1000 ms as the animation, so the dashboard opens as the expansion
        // finishes.
        view.postDelayed(this::openZonesDashboard, ANIMATION_DURATION_MS);
    }

    public final void resetLoginButton() {
        // Takes the button out of its loading state before the expansion covers the screen.
        loginButton.reset();
        noAccountButton.setElevation(0);
    }
}
