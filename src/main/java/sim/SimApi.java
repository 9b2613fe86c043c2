package sim;

import java.util.Map;

import extras.CameraExtras;
import io.reactivex.Single;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.PATCH;
import retrofit2.http.PUT;
import retrofit2.http.Path;

/** Cloud paths for the carriers a camera SIM can use and for a camera's SIM card. */
public interface SimApi {

    @GET("rest/v2.2/sim/carriers")
    Single<Carrier[]> getCarriers();

    @GET("rest/v2.2/cameras/{cameraId}/sim")
    Single<CameraExtras> getSimCard(@Path("cameraId") long cameraId);

    @PUT("rest/v2.2/cameras/{cameraId}/sim/{imsi}")
    Single<CameraExtras> putSimCard(@Path("cameraId") long cameraId, @Path("imsi") String imsi,
                                    @Body SimCardUpdate update);

    @PATCH("rest/v2.2/cameras/{cameraId}/sim")
    Single<String> patchSimStatus(@Path("cameraId") long cameraId, @Body Map<String, String> body);

    @GET("rest/v2.2/sim/{iccid}/dataUsage")
    Single<SimDataUsage> getDataUsage(@Path("iccid") String iccid);
}
