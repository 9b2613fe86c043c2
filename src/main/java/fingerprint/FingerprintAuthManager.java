/*
 * Gates access behind fingerprint unlocking, keeping an enabled flag and an unlock deadline in the
 * application's shared preferences. requestPermission starts authentication with the caller's
 * callback wrapped. A success stores a deadline four minutes ahead, and isLocationOn reports true
 * until that deadline passes. Lockout-type errors and user cancellation fall back to the device
 * PIN, pattern or password screen. openSettings shows a dialog whose buttons store the flag.
 */
package fingerprint;

import android.app.Dialog;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.fingerprint.FingerprintManager;
import android.os.SystemClock;

import androidx.fragment.app.FragmentActivity;

import com.norlenex.nubo.R;
import com.norlenex.nubo.application.M2Application;

import app.contract.LocationPermissionGate;

import dialog.AlertDialogBuilder;

import logging.Logger2;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import fingerprint2.FingerprintAuthenticator;
import fingerprint2.FingerprintCallback;

import java.lang.ref.WeakReference;

import androidx.core.hardware.fingerprint.FingerprintManagerCompat;

@RequiresApi(23)
public final class FingerprintAuthManager implements LocationPermissionGate {

    public static final String TAG = "FingerprintAuthManagerI";

    public static final String ENABLED_KEY = "FINGERPRINT_AUTH_ENABLED";
    public static final String UNLOCKED_TILL_KEY = "FINGERPRINT_UNLOCKED_TILL_MS";
    /**
     * Four minutes; also the largest gap isLocationOn accepts between now and a stored deadline.
     */
    public static final long UNLOCK_DURATION_MS = 240000L;

    public static final String NO_CREDENTIAL_MESSAGE = "No PIN, pattern or password was set";

    public final FingerprintManagerCompat biometricManager;
    public final KeyguardManager keyguardManager;
    public final FingerprintAuthenticator dialogManager;
    public final SharedPreferences prefs;
    public FingerprintCallback activeDialogCallback;
    /**
     * Set by openSettings and dismissed by applyEnabled, so applyEnabled needs openSettings to
     * have run first.
     */
    public Dialog dialog;

    public FingerprintAuthManager(Context context) {
        keyguardManager = context.getSystemService(KeyguardManager.class);
        biometricManager = FingerprintManagerCompat.from(context);
        dialogManager = new FingerprintAuthenticator(context);
        prefs = M2Application.getPreferences();
    }

    @Override
    public void requestPermission(FragmentActivity activity,
                                  FingerprintCallback callback) {
        activeDialogCallback = new AuthCallbackWrapper(activity, callback);
        dialogManager.authenticate(activity.getSupportFragmentManager(), activeDialogCallback);
    }

    @Override
    public boolean isPermissionGranted() {
        // True once either value has been stored, so it shows that a choice was made, not which
        // one; isEnabled gives the value.
        return prefs.contains(ENABLED_KEY);
    }

    @Override
    public boolean shouldShowRationale() {
        // Needs detected hardware, a secure lock screen and at least one enrolled fingerprint.
        return biometricManager != null
                && isHardwareDetected()
                && isDeviceSecure()
                && hasEnrolledFingerprints();
    }

    public final boolean isHardwareDetected() {
        return biometricManager.isHardwareDetected();
    }

    public final boolean isDeviceSecure() {
        return keyguardManager.isKeyguardSecure();
    }

    @Override
    public void openSettings(FragmentActivity host) {
        // Both buttons call applyEnabled, which stores the choice and dismisses this dialog.
        dialog = (new AlertDialogBuilder(host))
                .setTitle(host.getString(R.string.Authentication))
                .setMessage(host.getString(R.string.WouldYouLikeToAuthenticateUsingFingerprint))
                .setPositiveText(host.getString(R.string.YesAwesome))
                .setPositiveAction(this::enableOnConfirm)
                .confirmPositiveButton()
                .startNegativeButton()
                .setNegativeText(host.getString(R.string.NoThanks))
                .setNegativeAction(this::disableOnCancel)
                .setCancelable(false)
                .confirmNegativeButton()
                .build();

        dialog.show();
    }

    @Override
    public boolean isEnabled() {
        return prefs.getBoolean(ENABLED_KEY, false);
    }

    @Override
    public void release() {
        //no-op
    }

    @Override
    public void refreshStatus() {
        // Restarts the unlock window from now, just as a fingerprint success does.
        recordUnlockTime();
    }

    @Override
    public void setEnabled(boolean enabled) {
        // apply writes to disk asynchronously, but reads through the same preferences object see
        // the value at once.
        prefs.edit().putBoolean(ENABLED_KEY, enabled).apply();
    }

    @Override
    public boolean isLocationOn() {
        long unlockedTill = prefs.getLong(UNLOCKED_TILL_KEY, 0L);

        // Deadline and now must share the elapsedRealtime clock. A missing key reads as 0, which
        // means locked. A deadline further ahead than one unlock period was written before a
        // reboot reset the clock, so it also means locked.
        long now = SystemClock.elapsedRealtime();
        return unlockedTill > now && unlockedTill - now <= UNLOCK_DURATION_MS;
    }

    @Override
    public void start() {
        //no-op
    }

    @Override
    public void stop() {
        //no-op
    }

    /**
     * The deadline uses the elapsedRealtime clock: now 1000000 gives 1240000.
     */
    public final void recordUnlockTime() {
        prefs.edit()
                .putLong(UNLOCKED_TILL_KEY, SystemClock.elapsedRealtime() + UNLOCK_DURATION_MS)
                .apply();
    }

    private void disableOnCancel() {
        applyEnabled(false);
    }

    private void enableOnConfirm() {
        applyEnabled(true);
    }

    public final void applyEnabled(boolean value) {
        setEnabled(value);

        dialog.dismiss();
    }

    public final boolean showCredentialPrompt(@NonNull FragmentActivity activity) {
        // Returns null when no secure lock is set, which leads to the false result.
        Intent intent = keyguardManager.createConfirmDeviceCredentialIntent(
                activity.getString(R.string.Authentication),
                String.format(activity.getString(
                        R.string.FingerprintDialogSubtitle),
                        activity.getString(R.string.app_name)));
        if (intent == null) {
            Logger2.log(TAG, "fallbackToPasswordPrompt()::"
                    + NO_CREDENTIAL_MESSAGE);
            return false;
        }

        // The outcome goes to the activity's onActivityResult under REQUEST_CODE; this class
        // records no unlock time for that path.
        activity.startActivityForResult(intent, LocationPermissionGate.REQUEST_CODE);

        return true;
    }

    public final boolean hasEnrolledFingerprints() {
        return biometricManager.hasEnrolledFingerprints();
    }

    public final class AuthCallbackWrapper implements FingerprintCallback {

        /**
         * Held weakly so a pending authentication does not keep the activity reachable; once it is
         * cleared, no credential screen can be shown.
         */
        public final WeakReference<FragmentActivity> activityRef;
        public final FingerprintCallback callback;

        public AuthCallbackWrapper(FragmentActivity activity,
                                   FingerprintCallback callback) {
            activityRef = new WeakReference<>(activity);
            this.callback = callback;
        }

        @Override
        public void onUnrecognizedFingerprint() {
            callback.onUnrecognizedFingerprint();
        }

        @Override
        public void onSucceeded() {
            // The deadline is stored before the callback runs, so isLocationOn is already true
            // inside it.
            recordUnlockTime();
            callback.onSucceeded();
        }

        @Override
        public void onRecoverableError(int errorCode, @Nullable CharSequence errString) {
            callback.onRecoverableError(errorCode, errString);
        }

        @Override
        public void onError(int errorCode, @Nullable CharSequence errString) {
            // For these three errors, the credential screen is tried instead. The callback gets
            // the original text when the activity is gone, or NO_CREDENTIAL_MESSAGE when no
            // credential exists. If the screen opens, no error is reported.
            switch (errorCode) {
                case FingerprintManager.FINGERPRINT_ERROR_NO_SPACE:
                case FingerprintManager.FINGERPRINT_ERROR_LOCKOUT:
                case FingerprintManager.FINGERPRINT_ERROR_LOCKOUT_PERMANENT: {
                    if (activityRef.get() == null) {
                        callback.onError(errorCode, errString);
                    } else if (!showCredentialPrompt(activityRef.get())) {
                        callback.onError(errorCode, NO_CREDENTIAL_MESSAGE);
                    }
                    break;
                }
                default: {
                    callback.onError(errorCode, errString);
                    break;
                }
            }
        }

        @Override
        public void onCanceledByUser() {
            // FINGERPRINT_ERROR_CANCELED is reported only when the credential screen cannot be
            // shown.
            if (activityRef.get() == null
                    || !showCredentialPrompt(activityRef.get())) {
                callback.onError(FingerprintManager.FINGERPRINT_ERROR_CANCELED,
                        NO_CREDENTIAL_MESSAGE);
            }
        }

    }

}
