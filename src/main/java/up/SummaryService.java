package up;

import io.reactivex.Single;
import jobs.ApiResponse;
import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.Path;
import timeutil.TimeRange;

/** Cloud calls of the daily summary: starting the server job that summarises a camera's day. */
public interface SummaryService {

    /** Starts a summary job over the time range; the job's progress comes through the job endpoints. */
    @POST("rest/v2.1/cameras/{cameraId}/summary")
    Single<ApiResponse> createSummaryJob(@Path("cameraId") long cameraId, @Body TimeRange timeRange);
}
