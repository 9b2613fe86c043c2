/*
 * Handles job-detail jobs. It filters by JobDetail's type check and fetches each job through the
 * subscription API's getJob, passing the results to onJobUpdate in AbstractServerJobManager.
 */
package jobs;


import app.listeners.JobListener;

import com.norlenex.nubo.application.M2Application;

import jobdetails.JobDetail;

import io.reactivex.Single;

public class SensorJobManager extends AbstractServerJobManager<JobDetail> {

    @Override
    public void fetchJob(long cameraId, String jobId) {
        requestJob(cameraId, jobId).subscribe(this::onJobUpdate, error -> {
            // A failed fetch leaves the job as it was.
        });
    }

    @Override
    public Single<JobDetail> requestJob(long cameraId, String jobId) {
        return M2Application.getApiClient().getSubscriptionApi().getJob(cameraId, jobId);
    }

    @Override
    public JobListener<JobDetail> updateConsumer() {
        // Pushed updates from the subscription store go through the same onJobUpdate as fetched
        // ones, so a finished job is forwarded only if it was still registered.
        return this::onJobUpdate;
    }

    @Override
    public boolean matchesType(ApiResponse serverJob) {
        return JobDetail.isJobDetailType(serverJob.getType());
    }
}
