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
 * or still open, else after the user's fingerprint; cancelling closes the screen.
 */
public abstract class BiometricCheckActivity extends BaseTrackedActivity {

    public void runWithBiometricCheck(Runnable action) {
        LocationPermissionGate lock = M2Application.getManagers().getAccessManager();
        if (!lock.isEnabled() || lock.isLocationOn()) {
            action.run();
            return;
        }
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

    /** Closes the screen with the given result for its caller. */
    public void finish(int resultCode, Intent data) {
        setResult(resultCode, data);
        finish();
    }
}
