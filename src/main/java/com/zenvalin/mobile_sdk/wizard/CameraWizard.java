package com.zenvalin.mobile_sdk.wizard;

import com.zenvalin.mobile_sdk.api.server.WizardApi;
import com.zenvalin.mobile_sdk.api.server.model.AddCameraBody;
import com.zenvalin.mobile_sdk.camera_core.auth.AccessTokenProvider;
import com.zenvalin.mobile_sdk.camera_core.data.Device;
import com.zenvalin.mobile_sdk.camera_core.util.Utils;
import com.zenvalin.mobile_sdk.network_provider.NetworkUtils;
import com.zenvalin.mobile_sdk.network_provider.RetrofitFactory;

import io.reactivex.Single;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

/** Registers a camera, found on the LAN or given by its MAC address, to the user's account. */
public class CameraWizard {
    private static final long REQUEST_TIMEOUT_S = 30;

    private final CameraWizardListener _listener;
    private final String _baseUrl;
    private final CompositeDisposable _disposables = new CompositeDisposable();
    private WizardApi _api;

    /**
     * @param baseUrl the cloud's API base URL, ending in "/"
     */
    public CameraWizard(CameraWizardListener listener, String baseUrl) {
        _listener = listener;
        _baseUrl = baseUrl;
    }

    /** Sets where the access token comes from; must be called before addDevice. */
    public void setProvider(AccessTokenProvider provider) {
        Utils.checkStringArg(provider.getAccessToken(), "Access token");
        _api = RetrofitFactory.getRetrofit(_baseUrl,
                        NetworkUtils.getTokenAuthorization(provider.getAccessToken()),
                        RetrofitFactory.APPLICATION_JSON, REQUEST_TIMEOUT_S)
                .create(WizardApi.class);
    }

    /** Adds a camera found on the LAN (by the sniffer), identified by its MAC address. */
    public void addDevice(Device device, String name, long zoneId) {
        AddCameraBody body = new AddCameraBody(name, device.getTypeId(), zoneId, true,
                AddCameraBody.newMacHardwareId(device.getAddress().getMac()));
        add(device, body);
    }

    /** Adds a camera by its MAC address only. */
    public void addDevice(String macAddress, String name, long zoneId) {
        add(null, new AddCameraBody(name, zoneId, AddCameraBody.newMacHardwareId(macAddress)));
    }

    private void add(Device device, AddCameraBody body) {
        Single<Long> request = _api.addCamera(body)
                .subscribeOn(Schedulers.io())
                .map(camera -> camera.id);
        _disposables.add(request.subscribe(_listener::onAdded,
                error -> _listener.onError(device, NetworkUtils.getMobileSdkErrorByThrowable(error))));
    }
}
