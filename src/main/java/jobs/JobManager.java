package jobs;


import io.reactivex.Flowable;

/**
 * Interface which handles retrieval of given action job that is running on the server
 *
 * @param <T> type of result expected
 */
public interface JobManager<T extends ApiResponse> {

    /**
     * Handle the server job with type available
     *
     * @param serverJob job to be handled
     */
    void handleJob(ApiResponse serverJob);

    /**
     * Clears all jobs and listeners
     */
    void clearAll();

    /**
     * Remove job and unsubscribe update listeners
     *
     * @param jobId job ID
     */
    void removeJob(String jobId);

    /**
     * Requests the job from the server and passes it on as a job update
     *
     * @param cameraId camera ID
     * @param jobId    job ID
     */
    void fetchJob(long cameraId, String jobId);

    /**
     * Registers a new job and emits it to the new jobs listeners of its camera
     *
     * @param serverJob job to be registered
     */
    void registerJob(ApiResponse serverJob);

    /**
     * Get Flowable object emitting ongoing job updates
     *
     * @param cameraId camera ID
     * @param jobId    job ID
     * @return Flowable emitting updates of the job
     */
    Flowable<T> getOngoingJobUpdates(long cameraId, String jobId);

    /**
     * Get Flowable object emitting new ongoing job before they start their updates
     *
     * @param cameraId camera ID
     * @return Flowable emitting new jobs of the camera
     */
    Flowable<ApiResponse> getNewJobs(long cameraId);

}
