package zone.data;

import com.norlenex.nubo.data.model.zone.Zone;

import io.reactivex.Single;

import java.util.List;
import java.util.Map;

import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.PATCH;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;

/** Retrofit endpoints of the zones; relative paths, like api.CameraService2. */
public interface ZonesApi {

    @GET("rest/v2.2/accounts/{accountId}/zones")
    Single<List<Zone>> getZones(@Path("accountId") int accountId);

    @DELETE("rest/v2.2/zones/{zoneId}")
    Single<Response<Void>> deleteZone(@Path("zoneId") long zoneId);

    /** Body: the ids of the cameras that move into the zone. */
    @PUT("rest/v2.2/zones/{zoneId}/cameras")
    Single<Response<Void>> putZoneCameras(@Path("zoneId") long zoneId, @Body List<Long> cameraIds);

    /** Body: name, description, imagePath. */
    @POST("rest/v2.2/zones")
    Single<Zone> postZone(@Body Map<String, String> zone);

    /** Body: name. */
    @PATCH("rest/v2.2/zones/{zoneId}")
    Single<Response<Void>> patchZone(@Path("zoneId") long zoneId, @Body Map<String, String> zone);
}
