/*
 * Receives the outcome of one fingerprint authentication, from either the platform prompt or the
 * fallback dialog.
 */
package fingerprint2;

import androidx.annotation.Nullable;

public interface FingerprintCallback {

    void onSucceeded();

    void onUnrecognizedFingerprint();

    void onError(int fingerprintErrorCode, @Nullable CharSequence message);

    void onCanceledByUser();

    void onRecoverableError(int fingerprintAcquiredCode, @Nullable CharSequence message);

}
