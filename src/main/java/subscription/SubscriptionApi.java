/*
 * Declares the Retrofit GET endpoints for a camera's capabilities, config and subscription, and
 * for the account's CLVR status. Every path is relative, so it resolves against the base URL of
 * the Retrofit instance that creates the proxy.
 */
package subscription;

import billing.BillingInfo;
import billing.ClvrStatus;

import camera.Subscription;

import capability.AudioCapability;
import capability.MotionCapability;
import capability.PtzCapability;

import io.reactivex.Single;

import retrofit2.http.GET;
import retrofit2.http.Path;

import video.VideoCapabilities;

/** Retrofit endpoints of the subscription and camera capabilities; relative paths, like api.CameraService2. */
public interface SubscriptionApi {

    String CAPABILITIES = "rest/v2.2/cameras/{cameraId}/capabilities";

    @GET(CAPABILITIES)
    Single<MotionCapability> getCapabilities(@Path("cameraId") long cameraId);

    @GET("rest/v2.1/accounts/self/subscription/clvr")
    Single<ClvrStatus> getClvrStatus();

    @GET(CAPABILITIES + "/video")
    Single<VideoCapabilities> getVideoCapabilities(@Path("cameraId") long cameraId);

    @GET("rest/v2.2/cameras/{cameraId}/config")
    Single<BillingInfo> getCameraConfig(@Path("cameraId") long cameraId);

    @GET(CAPABILITIES + "/ptz")
    Single<PtzCapability> getPtzCapability(@Path("cameraId") long cameraId);

    @GET(CAPABILITIES + "/audio")
    Single<AudioCapability> getAudioCapability(@Path("cameraId") long cameraId);

    @GET("rest/v2.2/cameras/{cameraId}/subscription")
    Single<Subscription> getSubscription(@Path("cameraId") long cameraId);
}
