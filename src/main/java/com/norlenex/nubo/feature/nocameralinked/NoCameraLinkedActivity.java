/*
 * Shows a screen saying the account has no camera, with one action button that hands off to the
 * camera wizard. The button is wired only when the account features allow adding cameras;
 * otherwise it is shown disabled. The system back key, the back arrow and the back-to-login area
 * all end in onBackPressed, which logs out and then opens login in a fresh task. onCreate must
 * find actionButton before setupTexts and setupClickListeners run, since both use it.
 */
package com.norlenex.nubo.feature.nocameralinked;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.norlenex.nubo.R;
import com.norlenex.nubo.application.M2Application;
import com.norlenex.nubo.feature.common.basetrackedactivites.BaseTrackedActivity;
import com.norlenex.nubo.feature.login.LoginActivity;
import com.norlenex.nubo.feature.walkthrough.WalkthroughActivity;

import onboarding.OnboardingState;

import wizard.CameraWizard;

public class NoCameraLinkedActivity extends BaseTrackedActivity {

    /**
     * Null until onCreate finds it; setupTexts and setupClickListeners dereference it, so it must
     * be assigned before either is called.
     */
    public Button actionButton;

    public static Intent createIntent(Context context) {
        return new Intent(context, NoCameraLinkedActivity.class);
    }

    public final void checkNoCamerasInAccount() {
        CameraWizard.INSTANCE.noCamerasInAccount(NoCameraLinkedActivity.this, M2Application.getInstance());
    }

    private void navigateToLogin() {
        Intent openLogin = new Intent(NoCameraLinkedActivity.this, LoginActivity.class);
        // setFlags replaces any existing flags, then CLEAR_TASK together with NEW_TASK makes login
        // the root of a new task, so back from login cannot return here.
        openLogin.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        openLogin.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        openLogin.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(openLogin);
        // Left-in, right-out animation so the switch to login looks like moving backwards.
        this.overridePendingTransition(R.anim.activity_in_from_left, R.anim.activity_out_to_right);
    }

    private void onActionClicked(View view) {
        checkNoCamerasInAccount();
    }

    private void onBackArrowClicked(View view) {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // Back never simply finishes this activity; leaving happens only when logout calls
        // navigateToLogin, passed here as the callback.
        M2Application.authManager().logout(NoCameraLinkedActivity.this::navigateToLogin);
    }

    private void onBackToLoginClicked(View view) {
        onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_no_camera_linked);
        actionButton = (Button) findViewById(R.id.activity_no_camera_linked_button);

        setupTexts();
        setupClickListeners();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Checked on every resume, not only on creation, so the walkthrough is started again
        // whenever this screen resumes while the state still asks for it.
        if (OnboardingState.shouldShowWalkthrough()) {
            startActivity(WalkthroughActivity.createIntent(this));
        }
    }

    public final void setupClickListeners() {
        // When camera addition is not allowed, no click listener is attached and the button is
        // disabled, so the wizard cannot be reached; the two back areas are wired either way.
        if (M2Application.getComponent().getAccountFeatures().isCameraAdditionAllowed()) {
            actionButton.setOnClickListener(NoCameraLinkedActivity.this::onActionClicked);
        } else {
            actionButton.setEnabled(false);
        }
        findViewById(R.id.activity_no_camera_back_arrow).setOnClickListener(NoCameraLinkedActivity.this::onBackArrowClicked);
        findViewById(R.id.back_to_login_click_area).setOnClickListener(NoCameraLinkedActivity.this::onBackToLoginClicked);
    }

    public final void setupTexts() {
        ((TextView) findViewById(R.id.activity_no_camera_linked_title_view)).setText(R.string.NoCameraLinked);
        ((TextView) findViewById(R.id.activity_no_camera_linked_text_view)).setText(R.string.PleaseAddACameraToContinue);
        actionButton.setText(R.string.AddACloudCam);

    }
}
