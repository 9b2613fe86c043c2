/*
 * Retrofit endpoints for camera jobs under the rest/v2.1 path.
 */
package valmeno;

import jobs.ApiResponse;
import jobdetails.JobDetail;
import app.firmware2.FirmwareUpgradeJob;
import events.EventJob;
import io.reactivex.Single;

import java.util.List;

import retrofit2.http.GET;
import retrofit2.http.Path;

public interface JobsApi {

    /**
     * Relative path that Retrofit resolves against the base URL of the instance that builds this
     * interface.
     */
    String BASE_PATH = "rest/v2.1";

    /**
     * cameraId fills the {cameraId} segment of the URL.
     */
    @GET(BASE_PATH + "/cameras/{cameraId}/jobs")
    Single<List<ApiResponse>> listJobs(@Path("cameraId") long cameraId);

    @GET(BASE_PATH + "/cameras/{cameraId}/jobs/{jobId}")
    Single<JobDetail> getJob(@Path("cameraId") long cameraId,
                             @Path("jobId") String jobId);

    /**
     * getJob, getJobRecord and getJobClip call the same URL; only the type the response body is
     * decoded into differs.
     */
    @GET(BASE_PATH + "/cameras/{cameraId}/jobs/{jobId}")
    Single<FirmwareUpgradeJob> getJobRecord(@Path("cameraId") long cameraId,
                                            @Path("jobId") String jobId);

    @GET(BASE_PATH + "/cameras/{cameraId}/jobs/{jobId}")
    Single<EventJob> getJobClip(@Path("cameraId") long cameraId,
                                @Path("jobId") String jobId);

}
