package firmware;

import app.firmware.FirmwareVersionWrapper;

import io.reactivex.Completable;
import io.reactivex.Single;

import java.util.List;

import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;

/** Retrofit endpoints of the cameras' firmware versions; relative paths, like api.CameraService2. */
public interface FirmwareApi {

    @GET("rest/v2.2/cameras/all/firmware")
    Single<List<FirmwareVersionWrapper>> getAllFirmware();

    @GET("rest/v2.2/cameras/{cameraId}/firmware")
    Single<FirmwareVersionWrapper> getFirmwareVersion(@Path("cameraId") long cameraId);

    /** Starts installing the offered firmware on the camera. */
    @POST("rest/v2.2/cameras/{cameraId}/firmware/upgrade")
    Completable postFirmwareUpgrade(@Path("cameraId") long cameraId);
}
