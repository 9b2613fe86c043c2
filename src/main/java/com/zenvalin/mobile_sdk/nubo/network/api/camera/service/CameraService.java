package com.zenvalin.mobile_sdk.nubo.network.api.camera.service;

/** Retrofit interface of the Nubo camera's local HTTPS API (built by ServiceClientImpl). */
public interface CameraService {
}
