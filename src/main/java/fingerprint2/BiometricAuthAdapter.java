/*
 * Translates BiometricPrompt authentication events into calls on a FingerprintCallback, so the
 * prompt path reports results through the same interface as the dialog path.
 */
package fingerprint2;

import android.hardware.biometrics.BiometricPrompt;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

@RequiresApi(Build.VERSION_CODES.P)
public class BiometricAuthAdapter extends BiometricPrompt.AuthenticationCallback {

    public final FingerprintCallback callback;

    public BiometricAuthAdapter(@NonNull FingerprintCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onAuthenticationError(int errorCode, CharSequence errString) {
        super.onAuthenticationError(errorCode, errString);
        // Error code 10 is reported as a user cancel; every other error code is passed on with its
        // message unchanged.
        if (errorCode != 10) {
            callback.onError(errorCode, errString);
        } else {
            callback.onCanceledByUser();
        }
    }

    @Override
    public void onAuthenticationFailed() {
        super.onAuthenticationFailed();
        callback.onUnrecognizedFingerprint();
    }

    /**
     * Help codes reach the callback as recoverable errors, carrying the platform's help text.
     */
    @Override
    public void onAuthenticationHelp(int helpCode, CharSequence helpString) {
        super.onAuthenticationHelp(helpCode, helpString);
        callback.onRecoverableError(helpCode, helpString);
    }

    @Override
    public void onAuthenticationSucceeded(BiometricPrompt.AuthenticationResult result) {
        super.onAuthenticationSucceeded(result);
        callback.onSucceeded();
    }
}
