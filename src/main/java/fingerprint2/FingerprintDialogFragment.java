/*
 * Fingerprint dialog used by FingerprintAuthenticator before Android P. It creates an AES key in
 * the Android keystore that requires user authentication, wraps an encrypting Cipher for it in a
 * CryptoObject and listens for a fingerprint through FingerprintManagerCompat. Listening starts in
 * onResume and stops in onPause, onDestroyView and onDetach, so each resume begins a fresh
 * attempt. Events update the status line and are forwarded to the FingerprintCallback given to
 * setAuthCallback. Success and the cancel button close the dialog at once through dismissDialog,
 * and errors close it after DISMISS_DELAY_MS.
 */
package fingerprint2;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.core.hardware.fingerprint.FingerprintManagerCompat;
import androidx.core.os.CancellationSignal;
import androidx.fragment.app.DialogFragment;

import com.norlenex.nubo.R;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.ProviderException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;

@RequiresApi(Build.VERSION_CODES.M)
public class FingerprintDialogFragment extends DialogFragment {

    public static final String KEY_STORE_PROVIDER = "AndroidKeyStore";
    /**
     * Alias of the key; createKey runs on every startListening and generates a key under this
     * alias each time.
     */
    public static final String KEY_NAME = "cm_key";
    /**
     * How long a status message stays before resetStatus clears it and, for errors, dismisses the
     * dialog.
     */
    public static final long DISMISS_DELAY_MS = 1000L;
    public static final int DEFAULT_FLAGS = 15;

    public KeyStore keyStore;
    /**
     * Signal of the current listening attempt, or null when none is running; stopListening cancels
     * it and clears the field.
     */
    public CancellationSignal cancelSignal;
    public TextView statusText;
    /**
     * Created in onViewCreated; showStatusTemporarily posts to it, so status messages need the
     * view to exist first.
     */
    public Handler handler;
    /**
     * Holds the most recently posted status reset, which stopListening removes from the handler.
     */
    public Runnable dismissRunnable;
    public boolean hasActiveAuth;
    public FingerprintCallback authCallback;

    /**
     * Set by initCipher and wrapped by createCryptoObject once initCipher returns true.
     */
    public Cipher cipher;

    public static FingerprintDialogFragment newInstance() {
        return new FingerprintDialogFragment();
    }

    private void onCancelClick(View v) {
        dismissDialog();
        // The request cancelled by dismissDialog ends quietly, so the user's cancel is reported
        // here.
        if (authCallback != null) {
            authCallback.onCanceledByUser();
        }
    }

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.layout_fingerprint_dialog, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        stopListening();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        stopListening();
    }

    @Override
    public void onPause() {
        super.onPause();
        stopListening();
    }

    /**
     * Each resume starts a new attempt with a newly generated key; onPause cancels it, so
     * returning to the screen restarts listening.
     */
    @Override
    public void onResume() {
        super.onResume();
        startListening();
    }

    /**
     * Styles the window with a transparent background, full screen width, bottom gravity, a dimmed
     * backdrop and the bottom animation. The dialog is made non-cancelable, so back presses and
     * outside taps do not close it and the cancel button is the user's way out.
     */
    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog().getWindow();
        // Without a window nothing is styled, and the cancelable flag is then left as it was.
        if (window == null) {
            return;
        }
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setLayout(getResources().getDisplayMetrics().widthPixels, ViewGroup.LayoutParams.WRAP_CONTENT);
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.BOTTOM;
        params.windowAnimations = R.style.DialogAnimationBottom;
        params.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        window.setAttributes(params);
        setCancelable(false);
    }

    @Override
    public void onViewCreated(@NonNull final View view, @Nullable final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A Handler created without a looper binds to the current thread's looper, here the main
        // thread, which is where status resets are posted.
        handler = new Handler();
        TextView textView = view.findViewById(R.id.text_subtitle);
        textView.setText(String.format(getString(R.string.FingerprintDialogSubtitle),
                getString(R.string.app_name)));
        statusText = view.findViewById(R.id.text_status);
        final View cancelButton = view.findViewById(R.id.btn_cancel);
        cancelButton.setOnClickListener(this::onCancelClick);
    }

    /**
     * Returns true only when the keystore and the AES key generator are obtained and the key is
     * generated. Any failure returns false instead of throwing, which makes createCryptoObject
     * return null and startListening dismiss the dialog.
     */
    public final boolean createKey() {
        keyStore = null;
        KeyGenerator keyGenerator;
        try {
            try {
                keyStore = KeyStore.getInstance(KEY_STORE_PROVIDER);
                keyGenerator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, KEY_STORE_PROVIDER);
            } catch (NoSuchAlgorithmException e) {
                return false;
            }
        } catch (NoSuchProviderException | KeyStoreException e) {
            return false;
        }

        try {
            try {
                try {
                    // load(null) initialises the Android keystore, which has no input stream to
                    // read.
                    keyStore.load(null);
                    // The key is AES for CBC mode with PKCS7 padding, matching the transformation
                    // initCipher requests; requiring user authentication ties use of the key to a
                    // successful fingerprint.
                    keyGenerator.init(new KeyGenParameterSpec.Builder(KEY_NAME,
                            KeyProperties.PURPOSE_ENCRYPT |
                                    KeyProperties.PURPOSE_DECRYPT)
                            .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                            .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_PKCS7)
                            .setUserAuthenticationRequired(true)
                            .build());
                    keyGenerator.generateKey();
                    return true;
                } catch (ProviderException e) {
                    return false;
                }
            } catch (NoSuchAlgorithmException e) {
                return false;
            }
        } catch (InvalidAlgorithmParameterException | CertificateException | IOException e) {
            return false;
        }
    }

    /**
     * Generates the key, builds an AES/CBC/PKCS7 cipher, then loads the key by alias and
     * initialises the cipher for encryption. The order matters because the cipher is initialised
     * with the key generated just before. Returns false at the first failure.
     */
    public final boolean initCipher() {
        if (!createKey()) {
            return false;
        }
        try {
            try {
                String transformation = KeyProperties.KEY_ALGORITHM_AES + "/"
                        + KeyProperties.BLOCK_MODE_CBC + "/"
                        + KeyProperties.ENCRYPTION_PADDING_PKCS7;
                cipher = Cipher.getInstance(transformation);
            } catch (NoSuchPaddingException e) {
                return false;
            }
        } catch (NoSuchAlgorithmException e) {
            return false;
        }

        try {
            try {
                try {
                    keyStore.load(null);
                    // Reads the key by KEY_NAME with no password; the cast relies on createKey
                    // having just stored a secret key under that alias.
                    SecretKey key = (SecretKey) keyStore.getKey(KEY_NAME, null);
                    cipher.init(Cipher.ENCRYPT_MODE, key);
                    return true;
                } catch (KeyStoreException | CertificateException | UnrecoverableKeyException | IOException e) {
                    return false;
                }
            } catch (NoSuchAlgorithmException e) {
                return false;
            }
        } catch (InvalidKeyException e) {
            return false;
        }
    }

    /**
     * Must be called before the dialog is shown for events to reach the caller; every forward
     * checks for null, so without a callback events only update the status line.
     */
    public void setAuthCallback(@NonNull FingerprintCallback fingerprintAuthCallback) {
        this.authCallback = fingerprintAuthCallback;
    }

    /**
     * Builds a fresh crypto object and starts a fingerprint request with its own
     * CancellationSignal, delivering events to an anonymous callback on the main looper. Without a
     * context or fingerprint manager it does nothing. If the key or cipher cannot be prepared, the
     * dialog is dismissed and the caller gets no callback.
     */
    public final void startListening() {
        if (hasActiveAuth) {
            stopListening();
        }
        if (getContext() == null) {
            return;
        }
        FingerprintManagerCompat biometricManager = FingerprintManagerCompat.from(getContext());
        if (biometricManager == null) {
            return;
        }
        FingerprintManagerCompat.CryptoObject cryptoObject = createCryptoObject();
        if (cryptoObject != null) {
            // The callback captures this signal so it can recognise its own cancelled attempt,
            // even after cancelSignal is replaced by a later attempt.
            final CancellationSignal signal = new CancellationSignal();
            FingerprintManagerCompat.AuthenticationCallback callback = new FingerprintManagerCompat.AuthenticationCallback() {

                @Override
                public void onAuthenticationError(int fingerprintErrorCode, CharSequence message) {
                    // An attempt cancelled by stopListening ends quietly; onResume starts a new one.
                    if (signal.isCanceled()) {
                        return;
                    }
                    showStatus(FingerprintDialogFragment.this, message.toString(), true);
                    // Codes 5 and 10 are reported as a user cancel and any other code as an error;
                    // in both cases the message is shown and the dialog closes after
                    // DISMISS_DELAY_MS.
                    if (fingerprintErrorCode != 5 && fingerprintErrorCode != 10) {
                        if (getAuthCallback(FingerprintDialogFragment.this) != null) {
                            getAuthCallback(FingerprintDialogFragment.this)
                                    .onError(fingerprintErrorCode, message);
                        }
                    } else {
                        if (getAuthCallback(FingerprintDialogFragment.this) != null) {
                            getAuthCallback(FingerprintDialogFragment.this).onCanceledByUser();
                        }
                    }
                }

                @Override
                public void onAuthenticationFailed() {
                    // A non-matching finger only shows a short notice that is cleared later; the
                    // dialog stays open for another try.
                    showStatus(FingerprintDialogFragment.this,
                            FingerprintDialogFragment.this.getString(R.string.FingerprintNotRecognized), false);
                    if (getAuthCallback(FingerprintDialogFragment.this) != null) {
                        getAuthCallback(FingerprintDialogFragment.this).onUnrecognizedFingerprint();
                    }
                }

                @Override
                public void onAuthenticationHelp(int fingerprintAcquiredCode, CharSequence message) {
                    showStatus(FingerprintDialogFragment.this, message.toString(), false);
                    if (getAuthCallback(FingerprintDialogFragment.this) != null) {
                        getAuthCallback(FingerprintDialogFragment.this)
                                .onRecoverableError(fingerprintAcquiredCode, message);
                    }
                }

                @Override
                public void onAuthenticationSucceeded(FingerprintManagerCompat.AuthenticationResult result) {
                    // The caller learns of success before the dialog closes, and closing stops
                    // listening and removes the pending status reset.
                    if (getAuthCallback(FingerprintDialogFragment.this) != null) {
                        getAuthCallback(FingerprintDialogFragment.this).onSucceeded();
                    }
                    dismissAfterSuccess(FingerprintDialogFragment.this);
                }
            };
            cancelSignal = signal;
            // Flags are 0, and events arrive on the main looper, so the status text and dismiss
            // calls run on the main thread.
            biometricManager.authenticate(cryptoObject, 0, cancelSignal, callback, new Handler(Looper.getMainLooper()));
        } else {
            dismissDialog();
        }
    }

    /**
     * Static forwarders used from the anonymous callback; each one calls the matching instance
     * member.
     */
    public static void showStatus(FingerprintDialogFragment fingerprintDialogFragment, String status, boolean dismiss) {
        fingerprintDialogFragment.showStatusTemporarily(status, dismiss);
    }

    public static FingerprintCallback getAuthCallback(FingerprintDialogFragment fingerprintDialogFragment) {
        return fingerprintDialogFragment.authCallback;
    }

    public static void dismissAfterSuccess(FingerprintDialogFragment fingerprintDialogFragment) {
        fingerprintDialogFragment.dismissDialog();
    }

    /**
     * Calling it again does nothing once the runnable and signal are cleared. Cancelling the
     * signal ends the request, and the callback then sees isCanceled and reports nothing.
     */
    public final void stopListening() {
        if (dismissRunnable != null) {
            handler.removeCallbacks(dismissRunnable);
            dismissRunnable = null;
        }
        if (cancelSignal != null) {
            hasActiveAuth = false;
            cancelSignal.cancel();
            cancelSignal = null;
        }
    }

    public final void dismissDialog() {
        // Listening stops before dismiss(), so no pending reset or callback outlives the dialog.
        stopListening();
        dismiss();
    }

    /**
     * Runs after DISMISS_DELAY_MS and acts only while the dialog is still showing, so a reset that
     * arrives after dismissal neither touches the text nor dismisses again.
     */
    private void resetStatus(boolean dismissDialog) {
        if (getDialog() != null && getDialog().isShowing()) {
            statusText.setText("");
            if (dismissDialog) {
                dismissDialog();
            }
        }
    }

    /**
     * Each call posts its own reset. For example, messages shown at 0 ms and 500 ms are cleared at
     * 1000 ms and 1500 ms, and only the second reset is kept in dismissRunnable.
     */
    public final void showStatusTemporarily(@NonNull String message, boolean dismissDialog) {
        statusText.setText(message);
        dismissRunnable = () -> resetStatus(dismissDialog);
        handler.postDelayed(dismissRunnable, DISMISS_DELAY_MS);
    }

    @Nullable
    public final FingerprintManagerCompat.CryptoObject createCryptoObject() {
        return initCipher() ? new FingerprintManagerCompat.CryptoObject(cipher) : null;
    }
}
