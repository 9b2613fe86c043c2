package device;

import android.net.Network;

import api.ApiCallback;

import app.camera2.DeviceMobileStatus;
import app.camera2.WifiConfigRequest;
import app.camera2.WifiValidationResult;

import camera.DeviceSerialNumberResponse;

import extras.CameraExtras;

import sim.SimCardUpdate;

/** Requests to the camera being set up, over its own access-point network: link state, serial number, Wi-Fi and SIM settings. */
public interface DeviceService {

    /** Sends the later requests over this network (the camera's access point), or over the default one when null. */
    void bindNetwork(Network network);

    void getMobileStatus(ApiCallback<DeviceMobileStatus> callback);

    void getSerialNumber(ApiCallback<DeviceSerialNumberResponse> callback);

    /** Asks the camera up to attempts times whether it reached the cloud over Wi-Fi (overWifi) or its mobile link. */
    void checkConnection(boolean overWifi, int attempts, ApiCallback<String> callback);

    /** Tells the camera which Wi-Fi network to join. */
    void sendWifiConfig(WifiConfigRequest request, ApiCallback<String> callback);

    /** Lets the camera check a Wi-Fi password before it is saved. */
    void validateWifi(String ssid, String password, ApiCallback<WifiValidationResult> callback);

    /** Sets the APN of the camera's SIM card and answers the SIM state that results. */
    void updateSimCard(String imsi, SimCardUpdate request, ApiCallback<CameraExtras> callback);
}
