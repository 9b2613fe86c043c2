package com.zenvalin.mobile_sdk.nubo.network.api;

import android.content.Context;
import android.net.Network;

import com.zenvalin.mobile_sdk.nubo.network.api.camera.service.CameraService;

/** Gives access to the local API of a Nubo camera reached over a given network. */
public interface ServiceClient {

    CameraService getCameraService(Context context, Network network, String clientSecret);
}
