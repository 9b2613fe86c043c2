package device;

import java.util.Map;

import app.camera2.DeviceMobileStatus;
import app.camera2.WifiConfigRequest;
import app.camera2.WifiValidationResult;
import camera.DeviceSerialNumberResponse;
import extras.CameraExtras;
import io.reactivex.Single;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;
import sim.SimCardUpdate;

/** Retrofit paths of the local HTTP API a Nubo camera serves on its own access point during setup. */
public interface DeviceApi {

    @GET("api/mobile/status")
    Single<DeviceMobileStatus> getMobileStatus();

    @GET("api/serial")
    Single<DeviceSerialNumberResponse> getSerialNumber();

    /** Answers "connected" once the camera reached the cloud over the given link ("wifi" or "mobile"). */
    @GET("api/connection")
    Single<String> getConnection(@Query("type") String type);

    @POST("api/wifi/config")
    Single<String> sendWifiConfig(@Body WifiConfigRequest request);

    @POST("api/wifi/validate")
    Single<WifiValidationResult> validateWifi(@Body Map<String, String> credentials);

    @PUT("api/sim/{imsi}")
    Single<CameraExtras> updateSimCard(@Path("imsi") String imsi, @Body SimCardUpdate request);
}
