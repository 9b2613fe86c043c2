package fingerprint2;

import f.q0_2;

/**
 * Receives the outcome of one fingerprint or biometric authentication attempt.
 */
public interface FingerprintCallback {

    void onSucceeded();

    void onUnrecognizedFingerprint();

    void onError(int fingerprintErrorCode, @q0_2 CharSequence message);

    void onCanceledByUser();

    void onRecoverableError(int fingerprintAcquiredCode, @q0_2 CharSequence message);

}
