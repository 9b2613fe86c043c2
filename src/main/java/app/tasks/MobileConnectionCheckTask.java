/*
 * Polls whether a camera has a mobile connection until it reports connected or a timeout fires,
 * and then tells the listener true or false once. run arms the timeout on a main-thread Handler
 * and then starts checking, asking the device directly on a direct connection and the server API
 * otherwise. A negative answer or an error reposts the same check after RETRY_DELAY_MS. Success
 * and timeout both clear every pending callback on the handler, and the stopped flag makes late
 * answers and queued retries return early.
 */
package app.tasks;

import android.os.Handler;
import android.os.Looper;

import com.norlenex.nubo.application.M2Application;

import app.camera2.DeviceMobileStatus;
import app.camera2.MobileStatus;

import util.NetworkUtils2;

import status.ConnectionState;

import api.ApiCallback;

import callback.Callback2;

import logging.Logger2;

public class MobileConnectionCheckTask implements Runnable {

    public static final String TAG = "CheckMobileConnectionTa";
    public static final int RETRY_DELAY_MS = 3000;

    /**
     * Each retry is posted on this handler, so removeCallbacksAndMessages(null) cancels the
     * timeout and any queued retry together.
     */
    public long cameraId;
    public int timeoutMs;
    public volatile boolean stopped;
    public Handler handler;
    public Callback2<Boolean> listener;

    public MobileConnectionCheckTask(int timeoutMs, long cameraId, Callback2<Boolean> listener) {
        this.timeoutMs = timeoutMs;
        this.cameraId = cameraId;
        this.listener = listener;
        this.handler = new Handler(Looper.getMainLooper());
    }

    @Override
    public void run() {
        // The timer is armed before the first check because startTimeoutTimer resets stopped to
        // false; checking first would let a stopped task return immediately.
        startTimeoutTimer();
        checkConnection();
    }

    public final void checkConnection() {
        if (NetworkUtils2.isDirectConnection(M2Application.getAppContext())) {
            checkDeviceMobileStatus();
        } else {
            checkServerMobileStatus();
        }
    }

    public final void checkDeviceMobileStatus() {
        if (stopped) return;

        M2Application.getApiClient().device().getMobileStatus(new ApiCallback<DeviceMobileStatus>() {

            @Override
            public void onSuccess(DeviceMobileStatus response) {
                if (stopped) return;
                if (response.isConnected()) {
                    listener.onResult(true);
                    // Clears the pending timeout, so the listener does not also receive false
                    // later.
                    handler.removeCallbacksAndMessages(null);
                } else {
                    handler.postDelayed(() -> checkDeviceMobileStatus(), RETRY_DELAY_MS);
                }
            }

            @Override
            public void onFailure() {
                // Failures retry without checking stopped; the reposted check tests stopped on
                // entry, so a retry queued after timeout does nothing.
                handler.postDelayed(() -> checkDeviceMobileStatus(), RETRY_DELAY_MS);
            }
        });
    }

    public final void checkServerMobileStatus() {
        if (stopped) return;
        M2Application.getApiClient().getVehicleApi().getMobileNetwork(cameraId).subscribe(
                mobileStatus -> onServerStatus(mobileStatus),
                error -> onServerCheckError(error));
    }

    private void onServerStatus(MobileStatus status) throws Exception {
        if (stopped) return;
        if (status.getState() == ConnectionState.Online) {
            listener.onResult(true);
            handler.removeCallbacksAndMessages(null);
        } else {
            // With a 10000 ms timeout, checks that keep failing at 3000 ms intervals give about
            // three retries before the timeout wins.
            handler.postDelayed(() -> checkServerMobileStatus(), RETRY_DELAY_MS);
        }
    }

    private void onServerCheckError(Throwable throwable) throws Exception {
        Logger2.e(TAG, "checkMobileConnectionOnServer()::Failed: " + throwable.getMessage());
        handler.postDelayed(() -> checkServerMobileStatus(), RETRY_DELAY_MS);
    }

    public final void startTimeoutTimer() {
        stopped = false;
        handler.postDelayed(() -> onTimeout(), timeoutMs);
    }

    private void onTimeout() {
        // Removes queued retries before setting stopped, and any answer still in flight is then
        // ignored by its stopped check.
        handler.removeCallbacksAndMessages(null);
        stopped = true;
        listener.onResult(false);
    }
}
