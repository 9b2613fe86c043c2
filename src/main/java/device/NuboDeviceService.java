/*
 * Builds a Retrofit client for the camera's local address and turns each Rx request into a call on
 * an ApiCallback. The api field is the only shared state: bindNetwork replaces it, and each
 * request reads it through the synchronized api() accessor. A request therefore uses whichever
 * client was current when the request was built. Requests built before bindNetwork gets a network
 * go over the default network.
 */
package device;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Network;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import api.ApiCallback;
import app.camera2.DeviceMobileStatus;
import app.camera2.WifiConfigRequest;
import app.camera2.WifiValidationResult;
import app.config.ServerConfigStore;
import app.retrofit.RetrofitFactory;
import camera.DeviceSerialNumberResponse;
import extras.CameraExtras;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import okhttp3.OkHttpClient;
import sim.SimCardUpdate;

/**
 * DeviceService over the camera's local HTTP API. The camera's address is the "Device Address"
 * entry of the server settings (the access point's address by default); requests go over the
 * network given to bindNetwork, so they reach the camera while the phone also has mobile data.
 */
public class NuboDeviceService implements DeviceService {

    /**
     * Preference key whose value overrides the camera's address; it is read from the same
     * preferences file that ServerConfigStore names.
     */
    public static final String KEY_DEVICE_ADDRESS = "Device Address";
    /**
     * Used when the key is absent; it already ends in '/'.
     */
    public static final String DEFAULT_DEVICE_ADDRESS = "http://192.168.200.1/";
    /**
     * Used for both connecting and reading, so a request may wait up to 10 s to connect and up to
     * 10 s for each read.
     */
    public static final long TIMEOUT_MS = 10000L;
    /** Pause between two connection checks. */
    public static final long POLL_DELAY_MS = 2000L;

    private final String baseUrl;
    /**
     * Not final, because bindNetwork swaps it; reads and writes go through synchronized methods so
     * every thread sees the latest client.
     */
    private DeviceApi api;

    public NuboDeviceService(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(ServerConfigStore.PREFS_NAME, Context.MODE_PRIVATE);
        String address = prefs.getString(KEY_DEVICE_ADDRESS, DEFAULT_DEVICE_ADDRESS);
        // The slash is added when missing so that relative paths such as api/serial resolve
        // beneath the address instead of replacing its last segment.
        this.baseUrl = address.endsWith("/") ? address : address + "/";
        // Builds the first client at once over the default network, so api is never null.
        bindNetwork(null);
    }

    @Override
    public synchronized void bindNetwork(Network network) {
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .connectTimeout(TIMEOUT_MS, TimeUnit.MILLISECONDS)
                .readTimeout(TIMEOUT_MS, TimeUnit.MILLISECONDS);
        if (network != null) {
            // Sockets from the Network's factory are bound to that network, so traffic goes
            // through it even when the system's default route is another network.
            builder.socketFactory(network.getSocketFactory());
        }
        // A whole new OkHttpClient and Retrofit on every call; Singles already built keep the
        // client they were created from.
        api = RetrofitFactory.createRetrofit(baseUrl, builder.build()).create(DeviceApi.class);
    }

    private synchronized DeviceApi api() {
        return api;
    }

    /** Runs the request off the main thread and reports its outcome on the main thread. */
    private static <T> void deliver(Single<T> request, ApiCallback<T> callback) {
        // Success passes the value on, while any error, including a timeout, becomes a bare
        // onFailure with no details.
        request.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(callback::onSuccess, error -> callback.onFailure());
    }

    @Override
    public void getMobileStatus(ApiCallback<DeviceMobileStatus> callback) {
        // api() is read when the Single is built, so a later bindNetwork does not redirect this
        // request.
        deliver(api().getMobileStatus(), callback);
    }

    @Override
    public void getSerialNumber(ApiCallback<DeviceSerialNumberResponse> callback) {
        deliver(api().getSerialNumber(), callback);
    }

    @Override
    public void checkConnection(boolean overWifi, int attempts, ApiCallback<String> callback) {
        // defer builds the request again on every subscription, so each retry polls anew with the
        // current client. retryWhen then allows up to attempts-1 failures, each followed by a
        // POLL_DELAY_MS pause and a new poll, and ends with a "No connection" error. Math.max
        // keeps take's count at 0 for attempts of 0 or less, because take rejects a negative
        // count.
        Single<String> check = Single.defer(() -> api().getConnection(overWifi ? "wifi" : "mobile"))
                .map(state -> {
                    // Any answer other than "connected" once whitespace is trimmed becomes an
                    // error, so "not yet" is retried just like a failed request.
                    if (!"connected".equals(state.trim())) {
                        throw new IllegalStateException("Camera not connected yet: " + state);
                    }
                    return state;
                })
                .retryWhen(errors -> errors.take(Math.max(attempts - 1, 0))
                        .delay(POLL_DELAY_MS, TimeUnit.MILLISECONDS)
                        .concatWith(io.reactivex.Flowable.error(new IllegalStateException("No connection"))));
        deliver(check, callback);
    }

    @Override
    public void sendWifiConfig(WifiConfigRequest request, ApiCallback<String> callback) {
        deliver(api().sendWifiConfig(request), callback);
    }

    @Override
    public void validateWifi(String ssid, String password, ApiCallback<WifiValidationResult> callback) {
        // The two entries become the fields of the JSON object the camera receives; HashMap's key
        // order does not matter in a JSON object.
        Map<String, String> credentials = new HashMap<>();
        credentials.put("ssid", ssid);
        credentials.put("password", password);
        deliver(api().validateWifi(credentials), callback);
    }

    @Override
    public void updateSimCard(String imsi, SimCardUpdate request, ApiCallback<CameraExtras> callback) {
        // Retrofit URL-encodes the IMSI into the path.
        deliver(api().updateSimCard(imsi, request), callback);
    }
}
