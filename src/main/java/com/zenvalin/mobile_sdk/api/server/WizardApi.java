package com.zenvalin.mobile_sdk.api.server;

import com.zenvalin.mobile_sdk.api.server.model.AddCameraBody;
import com.zenvalin.mobile_sdk.api.server.model.AddedCamera;

import io.reactivex.Single;

import retrofit2.http.Body;
import retrofit2.http.POST;

/** Cloud endpoint (under .../rest/v2.2/) that registers a camera to the user's account. */
public interface WizardApi {

    @POST("cameras")
    Single<AddedCamera> addCamera(@Body AddCameraBody body);
}
