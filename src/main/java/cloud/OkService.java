package cloud;

import extras.CameraExtras;

import io.reactivex.Single;

import retrofit2.http.GET;
import retrofit2.http.Path;

/** Retrofit endpoint of a camera's extras (its SIM card); relative path, like api.CameraService2. */
public interface OkService {

    /** A 404 means the camera has no SIM card. */
    @GET("rest/v2.2/cameras/{cameraId}/extras")
    Single<CameraExtras> getCameraExtras(@Path("cameraId") long cameraId);
}
