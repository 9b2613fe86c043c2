/*
 * Data access for a camera's jobs, returning RxJava Singles: a list of all jobs, or one job by id
 * decoded as a detail, a firmware upgrade job or an event job.
 */
package valmeno;

import jobs.ApiResponse;
import jobdetails.JobDetail;
import app.firmware2.FirmwareUpgradeJob;
import events.EventJob;
import io.reactivex.Single;

import java.util.List;

public interface JobRepository {

    Single<List<ApiResponse>> listJobs(long cameraId);

    Single<JobDetail> getJob(long cameraId, String jobId);

    Single<FirmwareUpgradeJob> getJobRecord(long cameraId, String jobId);

    Single<EventJob> getJobClip(long cameraId, String jobId);

}
