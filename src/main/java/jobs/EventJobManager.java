/*
 * Handles event jobs. Only jobs accepted by EventJob's type check are kept, and fetched job clips
 * pass into the shared onJobUpdate handling of AbstractServerJobManager.
 */
package jobs;


import app.listeners.JobListener;

import com.norlenex.nubo.application.M2Application;

import events.EventJob;

import io.reactivex.Single;

public class EventJobManager extends AbstractServerJobManager<EventJob> {

    @Override
    public void fetchJob(long cameraId, String jobId) {
        requestJob(cameraId, jobId).subscribe(this::onJobUpdate, Throwable::printStackTrace);
    }

    @Override
    public Single<EventJob> requestJob(long cameraId, String jobId) {
        // Fetches the job clip rather than a job record, giving an EventJob that onJobUpdate
        // routes to the job's ongoing stream.
        return M2Application.getApiClient().getSubscriptionApi().getJobClip(cameraId, jobId);
    }

    @Override
    public JobListener<EventJob> updateConsumer() {
        return this::onJobUpdate;
    }

    @Override
    public boolean matchesType(ApiResponse serverJob) {
        return EventJob.isEventJobType(serverJob.getType());
    }
}
