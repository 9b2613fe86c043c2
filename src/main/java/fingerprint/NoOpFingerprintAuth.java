/*
 * Implements the gate with fingerprint unlocking switched off: every query returns false and every
 * action, requestPermission included, does nothing, so its callback is never invoked.
 */
package fingerprint;

import androidx.fragment.app.FragmentActivity;

import app.contract.LocationPermissionGate;

import fingerprint2.FingerprintCallback;

public final class NoOpFingerprintAuth implements LocationPermissionGate {

    @Override
    public void requestPermission(FragmentActivity activity,
                                  FingerprintCallback callback) {
        //no-op
    }

    @Override
    public boolean isPermissionGranted() {
        return false;
    }

    @Override
    public boolean shouldShowRationale() {
        return false;
    }

    @Override
    public void start() {
        //no-op
    }

    @Override
    public void stop() {
        //no-op
    }

    @Override
    public void openSettings(FragmentActivity host) {
        //no-op
    }

    @Override
    public boolean isEnabled() {
        return false;
    }

    @Override
    public void release() {
        //no-op
    }

    @Override
    public void refreshStatus() {
        //no-op
    }

    @Override
    public void setEnabled(boolean enabled) {
        //no-op
    }

    @Override
    public boolean isLocationOn() {
        // The unlock window reads as closed on every call, even after refreshStatus.
        return false;
    }

}
