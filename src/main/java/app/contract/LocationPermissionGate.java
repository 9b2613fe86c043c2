/*
 * Reports whether the feature is enabled, location is on and permission is granted. It opens
 * settings or requests permission through a FragmentActivity, with results going to a
 * FingerprintCallback.
 */
package app.contract;

import androidx.fragment.app.FragmentActivity;

import fingerprint2.FingerprintCallback;

public interface LocationPermissionGate extends Lifecycle {

    /**
     * Interface fields are implicitly public static final, so every implementer and caller shares
     * this one request code.
     */
    int REQUEST_CODE = 2525;

    boolean isEnabled();

    boolean isLocationOn();

    boolean isPermissionGranted();

    boolean shouldShowRationale();

    void openSettings(FragmentActivity activity);

    void setEnabled(boolean enabled);

    void refreshStatus();

    void requestPermission(FragmentActivity host, FingerprintCallback callback);
}
