/*
 * Implements JobRepository on top of the Retrofit JobsApi. Every call takes the Single from the
 * API and adds a retry step and a subscription on the IO scheduler. No request runs until the
 * returned Single is subscribed to.
 */
package valmeno;

import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

import jobs.ApiResponse;
import jobdetails.JobDetail;
import app.firmware2.FirmwareUpgradeJob;
import events.EventJob;
import retry.RetryPolicy;
import retrofit2.Retrofit;

public class RetrofitJobRepository implements JobRepository {

    /**
     * Built once in the constructor and shared by all calls.
     */
    public JobsApi api;

    public RetrofitJobRepository(Retrofit retrofit) {
        // Retrofit generates the JobsApi implementation from its annotations, using this
        // Retrofit's base URL and converters.
        api = retrofit.create(JobsApi.class);
    }

    @Override
    public Single<List<ApiResponse>> listJobs(long cameraId) {
        // Each call gets its own RetryPolicy, which decides when a failed request is subscribed to
        // again. subscribeOn(io) runs the network call off the caller's thread.
        return api.listJobs(cameraId)
                .retry(new RetryPolicy())
                .subscribeOn(Schedulers.io());
    }

    @Override
    public Single<JobDetail> getJob(long cameraId, String jobId) {
        // Same chain as listJobs; the other job methods build it the same way.
        return api.getJob(cameraId, jobId)
                .retry(new RetryPolicy())
                .subscribeOn(Schedulers.io());
    }

    @Override
    public Single<FirmwareUpgradeJob> getJobRecord(long cameraId, String jobId) {
        return api.getJobRecord(cameraId, jobId)
                .retry(new RetryPolicy())
                .subscribeOn(Schedulers.io());
    }

    @Override
    public Single<EventJob> getJobClip(long cameraId, String jobId) {
        return api.getJobClip(cameraId, jobId)
                .retry(new RetryPolicy())
                .subscribeOn(Schedulers.io());
    }

}
