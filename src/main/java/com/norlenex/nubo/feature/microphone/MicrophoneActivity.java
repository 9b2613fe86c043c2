/*
 * Keeps a camera's microphone switch in step with the server. microphoneEnabled holds the last
 * known state, and the switch listener acts only when the user moves the switch away from it.
 * Turning the switch on first shows a consent dialog, while turning it off sends the request at
 * once; requestMicrophoneState calls the vehicle API and, on the main thread, either saves the new
 * state to the camera repository or puts the switch back. Each programmatic change sets the flag
 * before the switch, so the listener ignores it.
 */
package com.norlenex.nubo.feature.microphone;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;

import androidx.databinding.DataBindingUtil;

import app.camera2.Camera;

import databinding.ActivityMicrophoneBinding;

import dialog.AlertDialogBuilder;

import com.norlenex.nubo.R;
import com.norlenex.nubo.application.M2Application;
import com.norlenex.nubo.feature.common.basetrackedactivites.BaseTrackedActionBarActivity;

import logging.Logger2;

import controller.StreamController;

import contract.MicrophoneContract;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.concurrent.atomic.AtomicBoolean;

import tasks.TaskRunner;

/**
 * The "Microphone Camera Setting" screen that handles the microphone mute
 * and unmute option for a camera.
 */
public class MicrophoneActivity extends BaseTrackedActionBarActivity implements MicrophoneContract {

    public static final String LOG_TAG = "MicrophoneActivity";
    public static final String EXTRA_MICROPHONE_ACTIVATED = "microphoneActivated";
    public ActivityMicrophoneBinding binding;
    public AtomicBoolean microphoneEnabled = new AtomicBoolean();
    public Dialog dialog;
    /**
     * Holds only the newest request; it is disposed before a new request and in onDestroy.
     */
    public Disposable subscription;
    public long cameraId;
    public StreamController streamController;

    private void enableMicrophone() {
        requestMicrophoneState(true);
    }

    private void onConsentDeclined() {
        // The flag is set before the switch moves, so the listener sees equal values and does
        // nothing.
        microphoneEnabled.set(false);
        binding.microphoneSwitch.setChecked(false);
        dialog.dismiss();
    }

    private void updateToggleState(boolean enabled) {
        microphoneEnabled.set(enabled);
        binding.microphoneSwitch.setChecked(enabled);
    }

    private void onMicrophoneSettingSuccess(boolean enabled) throws Exception {
        Logger2.debug(LOG_TAG, "setMicrophoneEnabled()::Success");
        microphoneEnabled.set(enabled);
        // The camera is read, updated and written back, so the repository copy matches the server.
        Camera c = M2Application.getCameraRepository().getCamera(cameraId);
        c.setMicrophoneEnabled(enabled);
        M2Application.getCameraRepository().putDevice(c);
    }

    private void onMicrophoneSettingFailure(boolean enabled, Throwable throwable) throws Exception {
        Logger2.error(LOG_TAG, "setMicrophoneEnabled()::Failed: " + throwable.getMessage());
        // If the user switched on from false, the flag stays false and setChecked(false) matches
        // it, so the revert is not treated as a new request.
        microphoneEnabled.set(!enabled);
        binding.microphoneSwitch.setChecked(!enabled);
    }

    public static Intent createIntent(Context context, long cameraId, Boolean isMicrophoneActivated) {
        Intent intent = new Intent(context, MicrophoneActivity.class);
        intent.putExtra("CAMERA_ID", cameraId);
        intent.putExtra(EXTRA_MICROPHONE_ACTIVATED, isMicrophoneActivated);
        // NO_HISTORY keeps this screen out of the back stack once the user leaves it.
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        return intent;
    }

    private void onMicrophoneToggled(CompoundButton buttonView, boolean isChecked) {
        // Early exit since we received a change initiated by the Activity; don't re-process it.
        if (isChecked == microphoneEnabled.get()) {
            Logger2.debug(LOG_TAG, "onCheckedChanged()::Changed implicitly; Ignoring...");
            return;
        }
        // With a stored value of false and the switch turned on, isChecked differs, so the consent
        // dialog opens while the switch stays on.
        handleToggleRequest(isChecked);
    }

    private void onBackClick(View v) {
        onBackPressed();
    }

    public final void showConsentDialog() {
        dialog =
                new AlertDialogBuilder(this)
                        .setDefaultStyle()
                        .setTitle(getString(R.string.LegalNoticeRecordingSound))
                        .setMessage(getString(R.string.ByTurningMicrophoneOff))
                        .setPositiveButton(getString(R.string.Continue))
                        .setPositiveAction(this::enableMicrophone)
                        .setSecondaryStyle()
                        .setNegativeButton(getString(R.string.Cancel))
                        .setNegativeAction(this::onConsentDeclined)
                        .create();
        dialog.show();
    }

    public final void handleToggleRequest(boolean isChecked) {
        if (isChecked) {
            showConsentDialog();
        } else {
            requestMicrophoneState(false);
        }
    }

    public final void requestMicrophoneState(boolean newState) {
        // Cancelling the earlier request means only the latest toggle can change the flag and the
        // switch.
        if (subscription != null) {
            subscription.dispose();
        }

        subscription =
                M2Application.getApiClient()
                        .getVehicleApi()
                        .setMicrophoneEnabled(cameraId, newState)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(
                                () -> onMicrophoneSettingSuccess(newState),
                                throwable -> onMicrophoneSettingFailure(newState, throwable));
    }

    @Override
    public void showErrorDialog() {
        dialog =
                new AlertDialogBuilder(this)
                        .setErrorStyle()
                        .setTitle(getString(R.string.Ooops))
                        .setMessage(getString(R.string.AnErrorOccuredPleaseTryAgain))
                        .setPositiveButton(getString(R.string.GotIt))
                        .create();
        dialog.show();
    }

    @Override
    public void enableToggle() {
        binding.microphoneSwitch.setEnabled(true);
    }

    @Override
    public void onMicrophoneStateChanged(boolean microphoneEnabled) {
        // The switch is only updated on the main thread.
        TaskRunner.runOnMainThread(() -> updateToggleState(microphoneEnabled));
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.activity_in_from_left, R.anim.activity_out_to_right);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The flag is set before the switch is checked and the listener is attached, so the
        // initial state never sends a request.
        microphoneEnabled.set(getIntent().getBooleanExtra(EXTRA_MICROPHONE_ACTIVATED, false));
        binding = DataBindingUtil.setContentView(this, R.layout.activity_microphone);
        binding.microphoneSwitch.setChecked(microphoneEnabled.get());
        binding.microphoneSwitch.setOnCheckedChangeListener(this::onMicrophoneToggled);
        binding.backButton.setOnClickListener(this::onBackClick);

        // The camera id defaults to -1 when the intent carries none.
        cameraId = getIntent().getLongExtra("CAMERA_ID", -1);
        streamController = new StreamController(cameraId);
    }

    @Override
    public void onPause() {
        super.onPause();
        streamController.stop();

        if (dialog != null && dialog.isShowing()) {
            // Any showing dialog is dismissed on pause; the switch goes back to the stored state,
            // which drops an unanswered consent request.
            binding.microphoneSwitch.setChecked(microphoneEnabled.get());
            dialog.dismiss();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Disposing at destroy cancels a pending request whose result can no longer reach the screen.
        if (subscription != null) {
            subscription.dispose();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The switch is editable only when the user's rights allow changing settings. This is rechecked
        // on every resume.
        binding.microphoneSwitch.setEnabled(M2Application.getUserRightsManager().getUserRights().canModifySettings());
        streamController.start(this);
    }
}
