package com.zenvalin.mobile_sdk.sniffer;

import android.content.Context;

import com.zenvalin.mobile_sdk.api.camera.api.CameraServiceApi;
import com.zenvalin.mobile_sdk.api.camera.model.UpnpDeviceDescription;
import com.zenvalin.mobile_sdk.camera_core.auth.AccessTokenProvider;
import com.zenvalin.mobile_sdk.camera_core.data.Address;
import com.zenvalin.mobile_sdk.camera_core.data.Device;
import com.zenvalin.mobile_sdk.camera_core.data.DeviceModelInfo;
import com.zenvalin.mobile_sdk.camera_core.error.MobileSdkError;
import com.zenvalin.mobile_sdk.camera_core.error.MobileSdkErrorFactory;
import com.zenvalin.mobile_sdk.camera_core.util.Log;
import com.zenvalin.mobile_sdk.network_provider.RetrofitFactory;

import java.io.IOException;

import okhttp3.ResponseBody;

import retrofit2.Response;

/**
 * Identifies a camera on the local network: asks it for its device type (CGI) and its UPnP
 * device description, and reports it as a {@link Device}.
 */
public class CameraSniffer {
    private static final String TAG = "CameraSniffer";
    /**
     * The app's device settings (its "Server Configuration" preferences, which also hold the
     * doorbell's and the device's addresses) and the key of the port cameras answer HTTP on there.
     */
    public static final String PREFS_NAME = "Server Configuration";
    public static final String KEY_CAMERA_PORT = "Camera Port";
    private static final String CAMERA_PORT = "80";
    private static final String TYPE_KEY = "type=";
    private static final long REQUEST_TIMEOUT_S = 10;

    private final Context _context;
    private final CameraSnifferListener _listener;
    private final String _baseUrl;
    private AccessTokenProvider _provider;

    /**
     * @param baseUrl the cloud's API base URL, ending in "/"
     */
    public CameraSniffer(Context context, CameraSnifferListener listener, String baseUrl) {
        _context = context;
        _listener = listener;
        _baseUrl = baseUrl;
    }

    public void setProvider(AccessTokenProvider provider) {
        _provider = provider;
    }

    /** Looks for a camera at ip (port 80 unless the settings say otherwise) in the background; the listener gets the outcome. */
    public void searchDeviceManuallyAt(String ip) {
        new Thread(() -> {
            try {
                _listener.onFoundManually(identify(ip));
            } catch (MobileSdkError e) {
                _listener.onError(e);
            } catch (IllegalArgumentException e) {
                Log.e(TAG, "searchDeviceManuallyAt()::Not a valid address: " + ip, e);
                _listener.onError(MobileSdkErrorFactory.getErrorByCode(MobileSdkError.CODE_DEVICE_OFFLINE_ERROR,
                        "No camera answers at " + ip));
            }
        }, TAG).start();
    }

    private Device identify(String ip) throws MobileSdkError {
        String port = _context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString(KEY_CAMERA_PORT, CAMERA_PORT);
        CameraServiceApi api = RetrofitFactory.getRetrofit("http://" + ip + ":" + port + "/",
                        null, RetrofitFactory.APPLICATION_XML, REQUEST_TIMEOUT_S)
                .create(CameraServiceApi.class);
        String model = null;
        try {
            Response<ResponseBody> response = api.getDeviceType().execute();
            if (response.isSuccessful() && response.body() != null) {
                model = parseDeviceType(response.body().string());
            }
        } catch (IOException e) {
            Log.e(TAG, "identify()::No answer from " + ip, e);
            throw MobileSdkErrorFactory.getErrorByCode(MobileSdkError.CODE_DEVICE_OFFLINE_ERROR,
                    "No camera answers at " + ip);
        }
        UpnpDeviceDescription description = getDescription(api);
        String brand = null;
        String mac = null;
        if (description != null && description.device != null) {
            brand = description.device.manufacturer;
            mac = description.device.macAddress;
            if (model == null) {
                model = description.device.modelNumber;
            }
        }
        if (model == null) {
            throw MobileSdkErrorFactory.getErrorByCode(MobileSdkError.CODE_UNSUPPORTED_OPERATION_ERROR,
                    "The device at " + ip + " is not a supported camera");
        }
        return new Device(new Address(ip, port, mac), new DeviceModelInfo(brand, model), 0);
    }

    /** The UPnP description under either of the two paths cameras use, or null. */
    private static UpnpDeviceDescription getDescription(CameraServiceApi api) {
        try {
            return api.getUpnpDeviceDescription().blockingGet();
        } catch (RuntimeException e) {
            try {
                return api.getUpnpAlibiDeviceDescription().blockingGet();
            } catch (RuntimeException e2) {
                return null;
            }
        }
    }

    /** The value of the "type=" line of a getDeviceType answer, or null. */
    private static String parseDeviceType(String text) {
        for (String line : text.split("\r?\n")) {
            String trimmed = line.trim();
            if (trimmed.startsWith(TYPE_KEY) && trimmed.length() > TYPE_KEY.length()) {
                return trimmed.substring(TYPE_KEY.length());
            }
        }
        return null;
    }
}
