/*
 * Runs the launch sequence each time the activity resumes: it shows a loading animation and routes
 * the launching intent into a login task. The intent is either a deep link carrying an auth code
 * or access token, or a plain launch. Tasks go to the application's auth task runner, and
 * onInitialDataResult maps the returned code to a destination screen. That screen is opened on the
 * UI thread, either behind a biometric check or directly through Navigator. The volatile paused
 * flag is shared by the lifecycle methods and these callbacks: onResume clears it, while onPause
 * and the first result both set it, so no task starts while it is set and later results are
 * ignored until the next resume.
 */
package com.norlenex.nubo.feature.splash;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import auth.LoginStatus;

import login.task.LoginSucceededTask;
import login.task.LoginTask;
import login.task.NetworkLoginTask;

import com.zenvalin.mobile_sdk.camera_core.util.Log;
import com.norlenex.nubo.R;
import com.norlenex.nubo.application.M2Application;
import com.norlenex.nubo.feature.common.basetrackedactivites.BiometricCheckActivity;

import deeplink.DeepLinkParser;

import dialog.AlertDialogBuilder;

import logging.Logger2;

import screennav.Navigator;
import screennav.ScreenId;
import us.ResultCode;

import app.camera2.OAuthToken;

import playservices.PlayServicesDialogFactory;

import util.GMSVersionPoCheck;
import viewutils.TextStyler;

/**
 * Launch activity for the app: shows an animation, runs the login flow and navigates to the resulting screen
 */
public class SplashActivity extends BiometricCheckActivity  {
    public static final String TAG = "SplashActivity";

    public static final String EXTRA_ACCESS_TOKEN = "access_token";

    public static final int REQUEST_CODE = 1234;
    public static final int DIALOG_ID = 100;

    public static Intent createIntent(Context context) {
        return createIntentWithExtras(context, null);
    }

    public static Intent createIntentWithExtras(Context context, Bundle extras) {
        Intent intent = new Intent(context, SplashActivity.class);
        if (extras != null) {
            intent.putExtras(extras);
        }

        return intent;
    }

    /**
     * Extras of a plain launch intent, forwarded to whichever screen onInitialDataResult opens;
     * null until handleIntent stores them.
     */
    public Bundle extras;
    public Dialog dialog;
    /**
     * volatile so that writes from the lifecycle methods and from onInitialDataResult, which posts
     * its navigation with runOnUiThread, are seen across threads.
     */
    public volatile boolean paused;

    public static void showTlsErrorFor(SplashActivity activity) {
        activity.showTlsError();
    }


    public final void showBrandLogo(View logoView) {
        logoView.setVisibility(View.VISIBLE);
    }

    public final void hideLoadingAnimation() {
        try {
            ImageView imageView = (ImageView) findViewById(R.id.activity_splash_animation_view);
            // Only a ClassCastException is caught, and it is logged when the view's drawable is
            // not an AnimationDrawable.
            AnimationDrawable animationDrawable = (AnimationDrawable) imageView.getDrawable();
            animationDrawable.setVisible(false, false);
            imageView.setVisibility(View.GONE);
        }
        catch (ClassCastException e){
            Logger2.errorWithCause(TAG, "hideLoadingAnimation: ", e);
        }
    }

    public final void showLoadingAnimation() {
        try {
            ImageView imageView = (ImageView) findViewById(R.id.activity_splash_animation_view);
            imageView.setImageResource(R.drawable.loading_animation_grey);
            imageView.setVisibility(View.VISIBLE);
            AnimationDrawable animationDrawable = (AnimationDrawable) imageView.getDrawable();
            // Starting the animation is posted to the view instead of called directly, so it runs
            // when the view's message queue gets to it.
            imageView.post(animationDrawable::start);
        }
        catch (ClassCastException e){
            Logger2.errorWithCause(TAG, "showLoadingAnimation: ", e);
        }
    }


    private void navigateToLaunch() {
        // Both navigate helpers run startLoginFlow synchronously on the calling thread through
        // runInline.
        runInline(this::startLoginFlow);
    }

    private void navigateAfterExtras() {
        runInline(this::startLoginFlow);
    }

    private void navigateOrStartScreen(boolean useActivity, int screen) {
        // true goes through startScreenWithBiometricCheck and false goes straight to Navigator;
        // both receive the stored extras.
        if (useActivity) {
            startScreenWithBiometricCheck(screen, extras);
        }
        else {
            Navigator.INSTANCE.startScreen(screen, extras);
        }
    }

    public final void showTlsError() {
        new AlertDialogBuilder(SplashActivity.this)
                .setTitle(getString(R.string.Error))
                .setMessage(getString(R.string.TlsError))
                .setButtonText(getString(R.string.Continue))
                .setOnButtonClick(this::startLoginFlow)
                .build()
                .show();
    }

    private void onOAuthLoginCompleted(LoginStatus status) {
        Logger2.info(TAG, "processUri()::OAuth Login from code completed");
        // After an OAuth code login, the flow continues with LoginSucceededTask instead of a
        // network login.
        runAuthenticationTask(new LoginSucceededTask());
    }

    private void onNotificationsDialogDismissed(DialogInterface dialog) {
        TextStyler.show(this, getString(R.string.NotificationsUnavailable), TextStyler.Duration.Long);
    }

    public final void runInline(Runnable r) {
        r.run();
    }

    public final OAuthToken parseAccessToken(Uri uri) {
        String token = uri.getQueryParameter(EXTRA_ACCESS_TOKEN);
        return new OAuthToken(token);
    }

    public final void handleDeepLink(Uri uri) {
        // An auth code in the link takes precedence; without one, the link's access_token query
        // parameter becomes the new token after a logout.
        String code = DeepLinkParser.getAuthCode(uri);
        if (code != null) {
            M2Application.authManager().loginWithCode(code, this::onOAuthLoginCompleted);
        }
        else {
            OAuthToken token = parseAccessToken(uri);
            M2Application.authManager().logout(() -> onLogoutCompleted(token));
        }
    }

    private void onLogoutCompleted(OAuthToken token) {
        Logger2.info(TAG, "processUri()::Logout completed");
        // Cached session data is cleared before the new token is saved and the post-login task
        // runs.
        M2Application.sessionCache().clear();
        // The second argument is true exactly when the parsed token has no refresh token.
        M2Application.authManager().saveToken(token, token.getRefreshToken() == null);
        runAuthenticationTask(new LoginSucceededTask());
    }

    public final void onInitialDataResult(int result) {
        Log.d(TAG, "onFetchInitialDataResult():: result: " + result);

        // Acts as a one-shot latch: the first result after a resume sets paused, so later results
        // are dropped, and so is any result that arrives after onPause.
        if (paused) {
            return;
        }
        paused = true;

        boolean useActivity = true;
        int screen;

        // Network errors, non-fatal errors and any unknown code open their screen directly,
        // without a biometric check; for example, RESULT_NETWORK_ERROR opens NO_INTERNET through
        // Navigator, while RESULT_ZONES_FOUND opens FIRST_SCREEN behind the check.
        switch (result) {
            case ResultCode.RESULT_ZONES_FOUND:
                screen = ScreenId.FIRST_SCREEN;
                break;
            case ResultCode.RESULT_NO_ZONES:
                screen = ScreenId.NO_CAMERA_LINKED;
                break;
            case ResultCode.RESULT_NETWORK_ERROR:
                screen = ScreenId.NO_INTERNET;
                useActivity = false;
                break;
            case ResultCode.RESULT_LOGIN_SUCCESS:
                screen = ScreenId.ZONE_WIZARD;
                break;
            case ResultCode.RESULT_NON_FATAL_ERROR:
                screen = ScreenId.SERVER_UNAVAILABLE;
                useActivity = false;
                break;
            default:
                screen = ScreenId.WELCOME;
                useActivity = false;
                break;
        }

        // Lambdas can capture only effectively final locals, and useActivity and screen are
        // reassigned in the switch, hence the copies.
        boolean finalUseActivity = useActivity;
        int finalScreen = screen;
        runOnUiThread(() -> navigateOrStartScreen(
                finalUseActivity,
                finalScreen));
    }


    public final void runAuthenticationTask(LoginTask task) {
        // No task starts while paused, so a login requested during a pause is dropped until
        // onResume routes the intent again.
        if (paused) {
            return;
        }

        // onInitialDataResult is the callback for every task's result code.
        M2Application.authTaskRunner().execute(task, this::onInitialDataResult);
    }

    public final void startLoginFlow() {
        runAuthenticationTask(new NetworkLoginTask());
    }

    public final void checkPlayServices() {
        if (!GMSVersionPoCheck.isSupported(this)) {
            showPlayServicesDialog();
        }
    }

    public final void handleIntent(Intent intent) {
        if (intent == null) {
            runWithBiometricCheck(this::navigateToLaunch);
        }
        else {
            String action = intent.getAction();
            if (Intent.ACTION_VIEW.equals(action)) {
                Uri uri = intent.getData();
                // The action is cleared so that the next onResume, which routes getIntent() again,
                // treats the intent as a plain launch instead of repeating the deep-link login.
                intent.setAction(null);
                handleDeepLink(uri);
            }
            else {
                extras = intent.getExtras();
                runWithBiometricCheck(this::navigateAfterExtras);
            }
        }
    }

    public final void showPlayServicesDialog() {
        dialog = PlayServicesDialogFactory.create(DIALOG_ID, this, REQUEST_CODE);
        // The listener also fires when onPause dismisses the dialog, so the notice appears then as
        // well.
        dialog.setOnDismissListener(this::onNotificationsDialogDismissed);
        dialog.show();
    }

    @Override
    public void onBackPressed() {
        // no-op
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_splash_screen);
        showBrandLogo(findViewById(R.id.eagle_eye_logo));
        // Runs once per creation, unlike the login flow, which onResume starts again on every
        // resume.
        checkPlayServices();
        try {
            // Only Resources.NotFoundException is caught here, so a missing drawable is logged and
            // the launch continues.
            ImageView imageView = (ImageView) findViewById(R.id.logo);
            imageView.setImageResource(R.drawable.splash_logo);
        } catch (Resources.NotFoundException e) {
            Log.e(TAG, "Resource not found during onCreate", e);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Set first, so a task result that arrives while the activity is in the background does
        // not navigate.
        paused = true;
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        hideLoadingAnimation();
    }

    @Override
    public void onResume() {
        super.onResume();
        paused = false;
        showLoadingAnimation();
        // Login starts here rather than in onCreate, so every return to the screen runs intent
        // routing and login again.
        handleIntent(getIntent());
    }
}
