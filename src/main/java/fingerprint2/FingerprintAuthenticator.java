/*
 * Starts fingerprint authentication and reports the outcome to a FingerprintCallback. On Android P
 * and newer it uses BiometricPrompt and wraps the callback in a BiometricAuthAdapter. On older
 * versions it hands the callback to a FingerprintDialogFragment and shows that fragment through
 * the given FragmentManager.
 */
package fingerprint2;

import android.content.Context;
import android.content.DialogInterface;
import android.hardware.biometrics.BiometricPrompt;
import android.os.Build;
import android.os.CancellationSignal;

import androidx.fragment.app.FragmentManager;

import com.norlenex.nubo.R;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

@RequiresApi(api = Build.VERSION_CODES.M)
public class FingerprintAuthenticator {

    public final Context context;

    public FingerprintAuthenticator(@NonNull Context context) {
        this.context = context;
    }

    /**
     * The fragmentManager is used only on the pre-P path; on P and newer it is ignored.
     */
    public void authenticate(@NonNull FragmentManager fragmentManager, @NonNull FingerprintCallback callback) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            authenticateWithPrompt(callback);
        } else {
            FingerprintDialogFragment dialogFragment = FingerprintDialogFragment.newInstance();
            dialogFragment.setAuthCallback(callback);
            dialogFragment.show(fragmentManager, FingerprintDialogFragment.class.getName());
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.P)
    public final void authenticateWithPrompt(@NonNull FingerprintCallback callback) {
        // The negative button and the authentication events both run on the main executor. A new
        // CancellationSignal is created for each call and is not stored, so this class keeps no
        // handle to the running prompt.
        new BiometricPrompt.Builder(context)
                .setTitle(context.getString(R.string.FingerprintDialogTitle))
                .setSubtitle(String.format(context.getString(R.string.FingerprintDialogSubtitle),
                        context.getString(R.string.app_name)))
                .setDescription(context.getString(R.string.FingerprintDialogDescription))
                .setNegativeButton(context.getString(R.string.Cancel), context.getMainExecutor(),
                        (di, i) -> notifyCancel(callback, di, i))
                .build()
                .authenticate(new CancellationSignal(), context.getMainExecutor(),
                        new BiometricAuthAdapter(callback));
    }

    /**
     * The dialog and button index are ignored; any press of the negative button becomes a user
     * cancel.
     */
    public static void notifyCancel(FingerprintCallback callback, DialogInterface di, int i) {
        callback.onCanceledByUser();
    }
}
