package com.zenvalin.mobile_sdk.doorbell.network;

import com.zenvalin.mobile_sdk.doorbell.model.DoorbellNetworkInterface;
import com.zenvalin.mobile_sdk.doorbell.model.DoorbellVisibleWifi;
import com.zenvalin.mobile_sdk.nubo.network.api.camera.model.WifiNetwork;

import io.reactivex.Completable;
import io.reactivex.Single;

import java.util.List;

/** Wi-Fi provisioning of a doorbell over its CGI interface. */
public interface CameraService {

    /** The doorbell's current WLan configuration, as the raw CGI text. */
    Single<String> getConnectedWifi();

    Single<List<DoorbellNetworkInterface>> getNetworkInterfaces();

    Single<List<DoorbellVisibleWifi>> scanAvailableNetworks();

    /** Makes the doorbell join the given network. */
    Completable setNetworkInterfaces(WifiNetwork network);
}
