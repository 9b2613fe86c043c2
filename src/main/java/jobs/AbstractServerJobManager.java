package jobs;

import android.text.TextUtils;
import android.util.LongSparseArray;


import subscriptions.SubscriptionKeys;
import subscriptions.SubscriptionStore;
import subscriptions.SubscriptionStoreHolder;

import app.listeners.JobListener;

import com.zenvalin.mobile_sdk.camera_core.util.Log;
import com.norlenex.nubo.application.M2Application;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.subjects.BehaviorSubject;
import io.reactivex.subjects.PublishSubject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Default Server job manager
 */
public abstract class AbstractServerJobManager<T extends ApiResponse> implements JobManager<T> {
    /**
     * Jobs of every camera are tracked in the maps below. Subscribing and unsubscribing for
     * updates run on the single-thread executor.
     */
    public static final String TAG = "AbstractServerJobManager";
    public final SubscriptionStore subscriptions;
    public ExecutorService executor;
    public final CompositeDisposable disposables;
    /**
     * One PublishSubject per camera. It is created by the first getNewJobs or registerJob call for
     * that camera.
     */
    public final LongSparseArray<PublishSubject<ApiResponse>> newJobSubjects;
    /**
     * Holds the ids already emitted as new jobs. An id is emitted at most once until removeJob,
     * clearAll or a finished update removes it.
     */
    public final Set<String> registeredJobIds;
    public final Map<String, BehaviorSubject<T>> ongoingJobSubjects;
    /**
     * Maps a job id to its update subscription id. An entry means a subscription exists, which
     * keeps subscribeOngoingJob from subscribing twice.
     */
    public final Map<String, String> subscriptionIds;

    /**
     * Constructor
     */
    public AbstractServerJobManager() {
        super();
        this.subscriptions = SubscriptionStoreHolder.INSTANCE;
        // One thread runs queued subscribe and unsubscribe tasks in the order they were submitted.
        this.executor = Executors.newSingleThreadExecutor();
        this.disposables = new CompositeDisposable();
        this.newJobSubjects = new LongSparseArray<>();
        this.registeredJobIds = Collections.synchronizedSet(new HashSet<>());
        this.ongoingJobSubjects = new HashMap<>();
        this.subscriptionIds = Collections.synchronizedMap(new HashMap<>());
    }

    /**
     * Request specific job by its job ID
     *
     * @param cameraId pass camera ID
     * @param jobId    provide job ID
     * @return rx Single with requested job object
     */
    public abstract Single<T> requestJob(long cameraId, String jobId);

    /**
     * Method that returns job update listener
     *
     * @return job update listener
     */
    public abstract JobListener<T> updateConsumer();

    /**
     * Verify if server job is valid and matches the concrete job manager class
     *
     * @param serverJob job from the server
     * @return true if match otherwise false
     */
    public abstract boolean matchesType(ApiResponse serverJob);

    /**
     * Keeps only the jobs that this manager handles
     */
    private SingleSource<List<ApiResponse>> filterJobs(List<ApiResponse> serverJobs) throws Exception {
        return Observable.fromIterable(serverJobs)
                .filter(this::matchesType)
                .toList();
    }

    /**
     * Emits the job on the camera's new jobs stream if it was not registered yet
     */
    private void emitNewJob(long cameraId, ApiResponse job) throws Exception {
        // The camera's subject must already exist. getNewJobs creates it before it subscribes to
        // loadJobs.
        if (registeredJobIds.add(job.getJobId())) {
            newJobSubjects.get(cameraId).onNext(job);
        }
    }

    /**
     * Subscribes for updates of the job and requests its current state
     */
    private void subscribeOngoingJob(String jobId, long cameraId) {
        //Do not proceed if previous subscription for the job was added
        if (subscriptionIds.get(jobId) == null) {
            final String subId = subscriptions.subscribe(updateConsumer(),
                    SubscriptionKeys.jobUpdateKey(), jobId);
            // When subscribe returns null, nothing is recorded and no request is made, so a later
            // getOngoingJobUpdates call tries again.
            if (subId != null) {
                subscriptionIds.put(jobId, subId);
                disposables.add(requestJob(cameraId, jobId).subscribe(this::onJobUpdate,
                        throwable -> Log.d(TAG, "requestJob() failed: " + throwable.getMessage())));
            }
        }
    }

    /**
     * Unsubscribe specified job
     *
     * @param jobId      job ID to be unsubscribed
     * @param subscrptId ID of subscription that was used to register callback for job updates
     */
    private void unsubscribeJob(String jobId, String subscrptId) {
        subscriptions.unsubscribe(jobId, subscrptId);
    }

    @Override
    public void handleJob(ApiResponse serverJob) {
        // Registering first puts the job on the new jobs stream before its current state is
        // fetched.
        registerJob(serverJob);
        fetchJob(serverJob.getCameraId(), serverJob.getJobId());
    }

    @Override
    public void clearAll() {
        final List<String> jobIds = new ArrayList<>(subscriptionIds.keySet());
        jobIds.addAll(ongoingJobSubjects.keySet());
        for (String jobId : jobIds) {
            removeJob(jobId);
        }
        registeredJobIds.clear();
        // Shutdown still lets already queued unsubscribes run. A shut-down executor rejects new
        // tasks, so a fresh one takes later calls.
        executor.shutdown();
        executor = Executors.newSingleThreadExecutor();
        // clear disposes pending requests but leaves the container usable for later ones.
        disposables.clear();
    }

    @Override
    public void removeJob(String jobId) {
        if (TextUtils.isEmpty(jobId)) {
            return;
        }

        //Trigger unsubscription
        // Runs on the executor, after any subscribe already queued for the same job.
        executor.execute(() -> {
            final String subscrptId = subscriptionIds.remove(jobId);
            if (!TextUtils.isEmpty(subscrptId)) {
                unsubscribeJob(jobId, subscrptId);
            }
        });

        ongoingJobSubjects.remove(jobId);
        registeredJobIds.remove(jobId);
    }

    @Override
    public void registerJob(ApiResponse serverJob) {
        Log.d(TAG, "registerNewJob():: jobId: " + serverJob.getJobId());
        // add returns false for an id already registered, so a duplicate job is not emitted again.
        if (registeredJobIds.add(serverJob.getJobId())) {
            final long cameraId = serverJob.getCameraId();
            if (newJobSubjects.get(cameraId) == null) {
                newJobSubjects.put(cameraId, PublishSubject.create());
            }
            newJobSubjects.get(cameraId).onNext(serverJob);
        }
    }

    @Override
    public Flowable<T> getOngoingJobUpdates(long cameraId, String jobId) {
        Log.d(TAG, "getOngoingJobUpdatesFlowable():: cameraId: " + cameraId
                + " jobId: " + jobId);
        // One BehaviorSubject per job, so a late subscriber first receives the latest update.
        if (ongoingJobSubjects.get(jobId) == null) {
            ongoingJobSubjects.put(jobId, BehaviorSubject.create());
        }
        executor.execute(() -> subscribeOngoingJob(jobId, cameraId));
        // LATEST keeps only the newest update when the consumer falls behind.
        return ongoingJobSubjects.get(jobId).toFlowable(BackpressureStrategy.LATEST);
    }

    @Override
    public Flowable<ApiResponse> getNewJobs(long cameraId) {
        Log.d(TAG, "getNewJobsFlowable():: cameraId: " + cameraId);
        if (newJobSubjects.get(cameraId) == null) {
            newJobSubjects.put(cameraId, PublishSubject.create());
        }
        // Each call starts another load. The picked job is emitted only if its id is not
        // registered yet.
        disposables.add(loadJobs(cameraId)
                .subscribe(job -> emitNewJob(cameraId, job),
                        throwable -> Log.d(TAG, "loadJobs() failed: " + throwable.getMessage())));
        return newJobSubjects.get(cameraId).toFlowable(BackpressureStrategy.LATEST);
    }

    /**
     * @param serverJobs jobs to search
     * @return the active job that started last, or null if there is none
     */
    public final ApiResponse findNewestJob(List<ApiResponse> serverJobs) {
        ApiResponse mostRecentJob = null;
        for (ApiResponse srvJob : serverJobs) {
            //Check if job is active
            if (srvJob.isActive()) {
                // Active jobs must have a non-null start time.
                if (mostRecentJob == null) {
                    mostRecentJob = srvJob;
                } else if (mostRecentJob.getStartTime().before(srvJob.getStartTime())) {
                    mostRecentJob = srvJob;
                }
            }
        }
        return mostRecentJob;
    }

    /**
     * @param serverJobs jobs to search
     * @return the finished job that ended first, or null if there is none
     */
    public final ApiResponse findOldestJob(List<ApiResponse> serverJobs) {
        ApiResponse oldestJob = null;
        for (ApiResponse srvJob : serverJobs) {
            //Check if job is finished
            if (srvJob.isFinished()) {
                if (oldestJob == null) {
                    oldestJob = srvJob;
                } else if (oldestJob.getEndTime().after(srvJob.getEndTime())) {
                    oldestJob = srvJob;
                }
            }
        }
        return oldestJob;
    }

    /**
     * Picks the most relevant job from the given list
     *
     * @param serverJobs List of available jobs
     * @return Most relevant job if it exists otherwise NULL job
     */
    public final ApiResponse pickJob(List<ApiResponse> serverJobs) {
        final ApiResponse newestJob = findNewestJob(serverJobs);
        final ApiResponse oldestJob = findOldestJob(serverJobs);
        // An empty list, or one with no active or finished job, gives NULL_JOB. The result is
        // never null.
        if (newestJob == null && oldestJob == null) {
            return ApiResponse.NULL_JOB;
        }
        // An active job wins even when a finished one also exists.
        return newestJob == null ? oldestJob : newestJob;
    }

    /**
     * @param cameraId camera ID
     * @return rx Single with the most relevant job of this manager's type for the camera
     */
    public final Single<ApiResponse> loadJobs(long cameraId) {
        // Keeps only this manager's job types, then reduces them to one job. NULL_JOB is emitted
        // when none match.
        return M2Application.getApiClient().getSubscriptionApi().listJobs(cameraId)
                .flatMap(this::filterJobs)
                .map(this::pickJob);
    }

    /**
     * Callback for job update received from server
     *
     * @param update job update object
     */
    public void onJobUpdate(T update) {
        final String jobId = update.getJobId();
        // A finished update passes only if its id was still registered, and it removes the id so
        // the job can be registered again. Unfinished updates always pass.
        if (update.isFinished() && !registeredJobIds.remove(jobId)) {
            //Unrelated update
            return;
        }
        // The update is dropped when nobody has asked for this job's updates.
        if (ongoingJobSubjects.get(update.getJobId()) != null) {
            ongoingJobSubjects.get(update.getJobId()).onNext(update);
        }
    }
}
