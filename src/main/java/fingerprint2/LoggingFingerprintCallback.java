/*
 * Base FingerprintCallback that logs each of its five events under one tag, so subclasses override
 * only the events they act on.
 */
package fingerprint2;

import androidx.annotation.Nullable;

import logging.Logger;

public abstract class LoggingFingerprintCallback implements FingerprintCallback {
    public static final String TAG = "FingerprintAuthCallback";

    @Override
    public void onUnrecognizedFingerprint() {
        Logger.warn(TAG, "onUnrecognizedFingerprint()::");
    }

    @Override
    public void onSucceeded() {
        Logger.info(TAG, "onSucceeded()::");
    }

    @Override
    public void onError(int fingerprintErrorCode, @Nullable CharSequence message) {
        // Error and recoverable-error entries add the code and message after "::" separators; a
        // null message is printed as "null".
        Logger.error(TAG, "onError()::" + fingerprintErrorCode + "::" + message);
    }

    @Override
    public void onCanceledByUser() {
        Logger.warn(TAG, "onCanceledByUser()::");
    }

    @Override
    public void onRecoverableError(int fingerprintAcquiredCode, @Nullable CharSequence message) {
        Logger.warn(TAG, "onRecoverableError()::" + fingerprintAcquiredCode + "::" + message);
    }
}
