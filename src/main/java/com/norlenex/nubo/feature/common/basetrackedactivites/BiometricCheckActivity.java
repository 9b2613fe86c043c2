package com.norlenex.nubo.feature.common.basetrackedactivites;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;

import com.norlenex.nubo.application.M2Application;

import app.contract.LocationPermissionGate;
import fingerprint2.FingerprintCallback;
import screennav.Navigator;
import tasks.TaskRunner;

/**
 * An activity that goes on only once the app is unlocked: at once when the fingerprint lock is off
 * or still open, else after the user's fingerprint (or, after a lockout or cancel, the device
 * credential); when neither unlocks, the screen closes.
 */
public abstract class BiometricCheckActivity extends BaseTrackedActivity {

    /** The action waiting for the unlock; the device-credential screen's answer runs it. */
    private Runnable pendingAction;

    public void runWithBiometricCheck(Runnable action) {
        LocationPermissionGate lock = M2Application.getManagers().getAccessManager();
        if (!lock.isEnabled() || lock.isLocationOn()) {
            action.run();
            return;
        }
        pendingAction = action;
        lock.requestPermission(this, new FingerprintCallback() {
            @Override
            public void onSucceeded() {
                action.run();
            }

            @Override
            public void onUnrecognizedFingerprint() {
            }

            @Override
            public void onError(int fingerprintErrorCode, @Nullable CharSequence message) {
                finish();
            }

            @Override
            public void onCanceledByUser() {
                finish();
            }

            @Override
            public void onRecoverableError(int fingerprintAcquiredCode, @Nullable CharSequence message) {
            }
        });
    }

    public void startScreenWithBiometricCheck(int screenId, Bundle extras) {
        runWithBiometricCheck(() -> showScreen(screenId, extras));
    }

    /** Opens the screen in a fresh task, which closes this one. */
    public void showScreen(int screenId, Bundle extras) {
        Navigator.INSTANCE.startScreen(screenId, extras);
    }

    /** Runs the task (an initial data load) on a background thread once the app is unlocked. */
    public void startTask(Runnable task) {
        runWithBiometricCheck(() -> TaskRunner.execute(task));
    }

    /**
     * The device-credential screen (shown after a fingerprint lockout or cancel) answers under
     * request code 2525: success unlocks the app and goes on, anything else closes the screen.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == LocationPermissionGate.REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                M2Application.getManagers().getAccessManager().refreshStatus();
                if (pendingAction != null) {
                    pendingAction.run();
                }
            } else {
                finish();
            }
        }
    }

    /**
     * Closes the screen and goes on to the given screen (a ScreenId) once the app is unlocked,
     * with the extras of data, if any.
     */
    public void finish(int screenId, Intent data) {
        runWithBiometricCheck(() -> {
            showScreen(screenId, data == null ? null : data.getExtras());
            finish();
        });
    }
}
