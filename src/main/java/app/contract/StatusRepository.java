/*
 * Per-device mobile, Wi-Fi and SIM status. Each comes as an Observable and as a synchronous latest
 * value, and mobile and Wi-Fi also have a one-shot Single fetch. The request calls, resumeState
 * and setStatusText return nothing, so a caller reads their effect through the observers or
 * getters.
 */
package app.contract;

import com.norlenex.nubo.data.model.WifiStatus;

import app.camera2.MobileStatus;
import extras.CameraExtras;
import io.reactivex.Observable;
import io.reactivex.Single;

public interface StatusRepository extends Lifecycle {
    void requestSimStatus(long deviceId);

    void requestMobileStatus(long deviceId);

    void resumeState(long deviceId);

    Observable<MobileStatus> observeMobileStatus(long deviceId);

    Single<MobileStatus> fetchState(long deviceId);

    MobileStatus getMobileStatus(long deviceId);

    void setStatusText(long deviceId, String text);

    Observable<WifiStatus> observeWifiStatus(long deviceId);

    Single<WifiStatus> fetchWifi(long deviceId);

    WifiStatus getLatestWifi(long deviceId);

    Observable<CameraExtras> observeSimStatus(long deviceId);

    CameraExtras getSimStatus(long deviceId);
}
