package recordingsapi;

import io.reactivex.Single;

import java.util.List;

import recording.Recording;

import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;

/** Retrofit endpoint of a camera's recordings, oldest first; relative paths, like api.CameraService2. */
public interface Api {

    /** At most {@code limit} recordings that end after {@code since} (epoch milliseconds). */
    @GET("rest/v2.2/cameras/{cameraId}/recordings")
    Single<List<Recording>> getRecordings(@Path("cameraId") long cameraId, @Query("limit") int limit,
                                          @Query("since") long since);
}
