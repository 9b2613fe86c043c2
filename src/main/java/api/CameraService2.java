/*
 * Retrofit declaration of the camera REST API: each method pairs an HTTP verb and relative path
 * with the RxJava type the call adapter returns. Path placeholders are filled from @Path
 * arguments, bodies are converted from @Body objects, and most endpoints share the rest/v2.2
 * prefix. Completable endpoints ignore any response body and fail on a non-2xx status. Plain
 * Single endpoints emit the converted body, and those typed Single<Response<...>> emit for any
 * status. CameraRepositoryImpl in this package wraps these calls with threading and retries.
 */
package api;

import com.norlenex.nubo.data.model.WifiStatus;

import app.camera2.AddCameraModel;
import app.camera2.Camera;
import app.camera2.CameraNetworkDetails;
import app.camera2.Microphone;
import app.camera2.MobileStatus;
import app.camera2.PtzRequest;

import jobs.ApiResponse;

import settings.ConnectionCredentials;
import settings.ConnectionDetails;
import settings.FootageSettings;
import settings.VideoSettings;

import io.reactivex.Completable;
import io.reactivex.Single;

import java.util.List;
import java.util.Map;

import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.PATCH;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface CameraService2 {
    /**
     * These are relative path prefixes resolved against the Retrofit base URL, and each endpoint
     * chooses which version it calls.
     */
    String API_VERSION_1 = "rest/v1";
    String API_VERSION_2_2 = "rest/v2.2";
    String API_VERSION_2_3 = "rest/v2.3";
    String API_VERSION_2_4 = "rest/v2.4";

    @GET(API_VERSION_2_2 + "/cameras/{cameraId}")
    Single<Camera> getCamera(@Path("cameraId") long cameraId);

    /**
     * Location endpoints use v2.4, unlike most others here.
     */
    @GET(API_VERSION_2_4 + "/cameras/all/location")
    Single<Camera[]> getAllCameraLocations();

    @PUT(API_VERSION_2_2 + "/cameras/{cameraId}/microphone")
    Completable putMicrophone(@Path("cameraId") long cameraId, @Body Microphone microphone);

    @GET(API_VERSION_2_2 + "/cameras/{cameraId}/microphone")
    Single<Microphone> getMicrophone(@Path("cameraId") long cameraId);

    @GET(API_VERSION_2_2 + "/cameras")
    Single<Camera[]> getCameras();

    /**
     * The status of all cameras comes from v2.3 and is returned as a List, while getCameras
     * returns an array.
     */
    @GET(API_VERSION_2_3 + "/cameras/all/status")
    Single<List<Camera>> getAllCameraStatuses();

    @PATCH(API_VERSION_2_2 + "/cameras/{cameraId}/mode")
    Completable patchCameraMode(@Path("cameraId") long cameraId, @Body ModeRequest modeRequest);

    @POST(API_VERSION_2_2 + "/cameras/{cameraId}/ptz")
    Completable postPtzCommand(@Path("cameraId") long cameraId, @Body PtzRequest ptzRequest);

    @GET(API_VERSION_2_2 + "/cameras/{cameraId}/wifi/status")
    Single<WifiStatus> getWifiStatus(@Path("cameraId") long cameraId);

    @GET(API_VERSION_2_4 + "/cameras/{cameraId}/location")
    Single<Camera> getCameraLocation(@Path("cameraId") long cameraId);

    @PATCH(API_VERSION_2_2 + "/cameras/{cameraId}/video/settings")
    Completable patchVideoSettings(@Path("cameraId") long cameraId, @Body VideoSettings videoSettings);

    @GET(API_VERSION_2_2 + "/cameras/{cameraId}/video/settings")
    Single<VideoSettings> getVideoSettings(@Path("cameraId") long cameraId);

    @GET(API_VERSION_2_2 + "/cameras/{cameraId}/deviceInfo")
    Single<CameraNetworkDetails> getDeviceInfo(@Path("cameraId") long cameraId);

    @GET(API_VERSION_2_2 + "/cameras/{cameraId}/footage/settings")
    Single<FootageSettings> getFootageSettings(@Path("cameraId") long cameraId);

    @Headers("Content-Type: application/json;charset=utf-8")
    @PUT(API_VERSION_2_2 + "/cameras/{cameraId}/zone/{zoneId}")
    Single<Response<Void>> putCameraZone(@Path("cameraId") long cameraId, @Path("zoneId") long zoneId);

    /**
     * The password goes in the query string, so it becomes part of the request URL.
     */
    @DELETE(API_VERSION_2_2 + "/cameras/{cameraId}")
    Completable deleteCamera(@Path("cameraId") long cameraId, @Query("password") String password);

    @GET(API_VERSION_2_2 + "/cameras/{cameraId}/connection/credentials")
    Single<ConnectionCredentials> getConnectionCredentials(@Path("cameraId") long cameraId);

    @GET(API_VERSION_2_2 + "/cameras/{cameraId}/mode")
    Single<Camera> getCameraMode(@Path("cameraId") long cameraId);

    /**
     * The network id is a path segment that Retrofit URL-encodes, so ids containing reserved
     * characters such as '/' are escaped.
     */
    @PUT(API_VERSION_2_2 + "/cameras/{cameraId}/wifi/saved/{networkId}")
    Single<ApiResponse> putSavedWifi(@Path("cameraId") long cameraId, @Path("networkId") String networkId);


    @GET(API_VERSION_2_2 + "/cameras/{cameraId}/subscriptionRights")
    Single<Camera> getSubscriptionRights(@Path("cameraId") long cameraId);

    @GET(API_VERSION_2_2 + "/cameras/{cameraId}/status")
    Single<Camera> getCameraStatus(@Path("cameraId") long cameraId);

    /**
     * The body is the ssid/password map built in CameraRepositoryImpl.addWifiNetwork.
     */
    @POST(API_VERSION_2_2 + "/cameras/{cameraId}/wifi/saved")
    Single<ApiResponse> postSavedWifi(@Path("cameraId") long cameraId, @Body Map<String, String> wifi);

    @DELETE(API_VERSION_2_2 + "/cameras/{cameraId}/video/settings")
    Completable deleteVideoSettings(@Path("cameraId") long cameraId);


    // rename
    @PATCH(API_VERSION_2_2 + "/cameras/{cameraId}")
    Completable patchCamera(@Path("cameraId") long cameraId, @Body Map<String, String> jsonObject);

    /**
     * The body carries only the keys the caller set, so absent ones are simply not sent.
     */
    @PATCH(API_VERSION_2_2 + "/cameras/{cameraId}/wifi/status")
    Single<ApiResponse> patchWifiStatus(@Path("cameraId") long cameraId, @Body Map<String, String> jsonBody);

    @PATCH(API_VERSION_2_2 + "/cameras/{cameraId}/footage/settings")
    Completable patchFootageSettings(@Path("cameraId") long cameraId, @Body FootageSettings footageSettings);

    @GET(API_VERSION_2_2 + "/cameras/{cameraId}/connection/details")
    Single<ConnectionDetails> getConnectionDetails(@Path("cameraId") long cameraId);

    @GET(API_VERSION_2_2 + "/cameras/all/mode")
    Single<List<Camera>> getAllCameraModes();

    @DELETE(API_VERSION_2_2 + "/cameras/{cameraId}/wifi/saved/{networkId}")
    Completable deleteSavedWifi(@Path("cameraId") long cameraId, @Path("networkId") String networkId);

    @GET(API_VERSION_2_2 + "/cameras/{cameraId}/wifi/saved")
    Single<WifiStatus[]> getSavedWifiNetworks(@Path("cameraId") long cameraId);

    @GET(API_VERSION_2_2 + "/cameras/{cameraId}/wifi/visible")
    Single<WifiStatus[]> getVisibleWifiNetworks(@Path("cameraId") long cameraId);

    @GET(API_VERSION_2_2 + "/cameras/{cameraId}/mobile/network")
    Single<MobileStatus> getMobileNetwork(@Path("cameraId") long cameraId);


    /**
     * Adding a camera uses the v1 path with a singular "camera" and a trailing slash, which is
     * kept when resolved against the base URL.
     */
    @POST(API_VERSION_1 + "/camera/")
    Single<Response<Camera>> postCamera(@Body AddCameraModel addCameraModel);

}
