package com.zenvalin.mobile_sdk.api.server;

import com.zenvalin.mobile_sdk.api.server.model.StreamInfo;

import io.reactivex.Single;

import retrofit2.http.GET;
import retrofit2.http.Path;

/** Cloud endpoints (under .../rest/v2.2/) that tell the streamer where a camera's video is. */
public interface StreamerApi {

    @GET("cameras/{cameraId}/stream")
    Single<StreamInfo> getLiveStream(@Path("cameraId") long cameraId);

    @GET("cameras/{cameraId}/recordings/{recordingId}/stream")
    Single<StreamInfo> getRecordingStream(@Path("cameraId") long cameraId,
                                          @Path("recordingId") long recordingId);
}
