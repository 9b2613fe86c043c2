package app.camera;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import app.camera2.Camera;
import app.contract.DeviceCache;
import app.contract.PreferenceStore;
import app.contract.ScheduleRepository;
import app.firmware.FirmwareVersionWrapper;
import app.firmware2.FirmwareStatus;
import app.firmware2.FirmwareUpgradeJob;
import event.FirmwareUpdateEvent;
import firmware.FirmwareService;
import jobs.ApiResponse;
import jobs.JobManager;
import jobs.ServerJobManagerHolder;
import io.reactivex.Flowable;
import io.reactivex.Single;
import io.reactivex.disposables.Disposable;
import io.reactivex.processors.FlowableProcessor;
import io.reactivex.processors.PublishProcessor;
import io.reactivex.schedulers.Schedulers;
import logging.Logger2;

/**
 * Watches the firmware of the cameras a screen shows: while a camera's schedule runs, its firmware
 * status is polled from the cloud and each change is published as a FirmwareUpdateEvent (upgrade
 * offered, upgrade steps, success or failure). A running upgrade is followed through its server job
 * (ServerJobManagerHolder.cameraJobManager), which gives the steps with their progress and the end.
 * Also lists the cameras that have an upgrade offered.
 */
public class FirmwareUpgradeMonitor implements ScheduleRepository {

    public static final String TAG = "FirmwareUpgradeMonitor";
    public static final long POLL_INTERVAL_SECONDS = 10;

    private final FirmwareService firmwareService;
    private final DeviceCache cameras;
    private final PreferenceStore firmwareStore;
    private final FlowableProcessor<FirmwareUpdateEvent> events = PublishProcessor.<FirmwareUpdateEvent>create().toSerialized();
    private final Map<Long, Disposable> schedules = new ConcurrentHashMap<>();
    private final JobManager<FirmwareUpgradeJob> upgradeJobs = ServerJobManagerHolder.cameraJobManager;
    /** The upgrade job followed per scheduled camera, and the subscription to the camera's new jobs. */
    private final Map<Long, String> followedJobs = new ConcurrentHashMap<>();
    private final Map<Long, Disposable> jobFollows = new ConcurrentHashMap<>();
    /** The last state published per camera; a poll that finds the same state publishes nothing. */
    private final Map<Long, FirmwareUpdateEvent.State> lastStates = new ConcurrentHashMap<>();

    public FirmwareUpgradeMonitor(FirmwareService firmwareService, DeviceCache cameras, PreferenceStore firmwareStore) {
        this.firmwareService = firmwareService;
        this.cameras = cameras;
        this.firmwareStore = firmwareStore;
    }

    /** Starts polling the camera's firmware status; a running schedule is kept. */
    @Override
    public synchronized void startSchedule(long cameraId) {
        if (schedules.containsKey(cameraId)) {
            return;
        }
        schedules.put(cameraId, Flowable.interval(0, POLL_INTERVAL_SECONDS, TimeUnit.SECONDS, Schedulers.io())
                .concatMapMaybe(tick -> firmwareService.getFirmwareVersion(cameraId).toMaybe()
                        .doOnError(e -> Logger2.error(TAG, "getFirmwareVersion()::Failed: " + e.getMessage()))
                        .onErrorComplete())
                .subscribe(version -> onFirmwareVersion(cameraId, version)));
        // A running upgrade job of the camera (found now or when a poll sees a step) is followed to its end.
        jobFollows.put(cameraId, upgradeJobs.getNewJobs(cameraId)
                .filter(ApiResponse::isActive)
                .switchMap(job -> {
                    followedJobs.put(cameraId, job.getJobId());
                    return upgradeJobs.getOngoingJobUpdates(cameraId, job.getJobId());
                })
                .subscribe(job -> onUpgradeJob(cameraId, job),
                        e -> Logger2.error(TAG, "upgrade job()::Failed: " + e.getMessage())));
    }

    @Override
    public synchronized void clearSchedule(long cameraId) {
        lastStates.remove(cameraId);
        Disposable schedule = schedules.remove(cameraId);
        if (schedule != null) {
            schedule.dispose();
        }
        Disposable follow = jobFollows.remove(cameraId);
        if (follow != null) {
            follow.dispose();
        }
        forgetJob(cameraId);
    }

    /** Stops following the camera's upgrade job; a later look finds it again if it still runs. */
    private void forgetJob(long cameraId) {
        String jobId = followedJobs.remove(cameraId);
        if (jobId != null) {
            upgradeJobs.removeJob(jobId);
        }
    }

    @Override
    public void stopSchedule(long cameraId) {
        clearSchedule(cameraId);
    }

    /** The events of one camera, from now on. */
    @Override
    public Flowable<FirmwareUpdateEvent> observeRecords(long cameraId) {
        return events.filter(event -> event.getCameraId() == cameraId);
    }

    /**
     * The zone's cameras that have a firmware upgrade offered and none running. The cameras come
     * from the cache as they are, with or without snapshots.
     */
    @Override
    public Single<List<Camera>> loadDevices(boolean includeThumbnails, long zoneId) {
        return Single.fromCallable(() -> upgradable(cameras.getCamerasInZone(zoneId)));
    }

    /** All cameras that have a firmware upgrade offered and none running. */
    @Override
    public Single<List<Camera>> loadAllDevices(boolean includeThumbnails) {
        return Single.fromCallable(() -> upgradable(cameras.getAllDevices()));
    }

    private List<Camera> upgradable(List<Camera> list) {
        List<Camera> result = new ArrayList<>();
        for (Camera camera : list) {
            if (firmwareStore.isFirmwareUpdateAvailable(camera)) {
                result.add(camera);
            }
        }
        return result;
    }

    private void onFirmwareVersion(long cameraId, FirmwareVersionWrapper version) {
        boolean wasUpdating = firmwareStore.isUpdating(cameraId);
        Camera camera = cameras.getCamera(cameraId);
        boolean wasOffered = camera != null && firmwareStore.isFirmwareUpdateAvailable(camera);
        firmwareStore.saveFirmwareVersion(cameraId, version);
        String jobId = followedJobs.get(cameraId);
        if (jobId != null) {
            // The followed upgrade job tells the steps and the end: its latest state is fetched.
            upgradeJobs.fetchJob(cameraId, jobId);
            return;
        }
        FirmwareUpdateEvent.State state = stateOf(version.getStatus());
        if (state != null && state != FirmwareUpdateEvent.State.UpgradeAvailable && !new FirmwareUpdateEvent(cameraId, state).isFinished()) {
            // An upgrade runs: look for its job.
            upgradeJobs.getNewJobs(cameraId);
        }
        if (state == null) {
            // A status without a step (e.g. up to date) after a requested upgrade means it ended well.
            if (!wasUpdating) {
                return;
            }
            state = FirmwareUpdateEvent.State.Success;
        }
        if (state == FirmwareUpdateEvent.State.UpgradeAvailable && (wasUpdating || wasOffered)) {
            // The upgrade was asked for and has not begun on the camera yet, or its offer is known
            // already: only a newly offered upgrade is published.
            return;
        }
        if (lastStates.put(cameraId, state) == state) {
            return;
        }
        publish(new FirmwareUpdateEvent(cameraId, state));
    }

    /** An update of the followed upgrade job: its step with the progress, or its end. */
    private void onUpgradeJob(long cameraId, FirmwareUpgradeJob job) {
        FirmwareStatus status = job.getStatusDetails();
        if (status == null || status.getUpgradeStatus() == null) {
            return;
        }
        FirmwareUpdateEvent.State state = FirmwareUpdateEvent.State.valueOf(status.getUpgradeStatus().name());
        FirmwareUpdateEvent event = new FirmwareUpdateEvent(cameraId, state, status.getProgressPercent());
        if (event.isFinished()) {
            forgetJob(cameraId);
            if (lastStates.put(cameraId, state) == state) {
                return;
            }
        } else {
            lastStates.put(cameraId, state);
        }
        publish(event);
    }

    private void publish(FirmwareUpdateEvent event) {
        if (event.isFinished()) {
            firmwareStore.setFirmwareUpgradeRequested(event.getCameraId(), false);
        }
        // The cached camera list's status offered the upgrade: an installed one is up to date.
        Camera camera = cameras.getCamera(event.getCameraId());
        if (event.getState() == FirmwareUpdateEvent.State.Success && camera != null) {
            camera.upgradeStatus = "upToDate";
        }
        events.onNext(event);
    }

    /** The cloud's status word as an event state: "upgradable", or a step named like the states. */
    private static FirmwareUpdateEvent.State stateOf(String status) {
        if (status == null) {
            return null;
        }
        if (status.equalsIgnoreCase("upgradable")) {
            return FirmwareUpdateEvent.State.UpgradeAvailable;
        }
        for (FirmwareUpdateEvent.State state : FirmwareUpdateEvent.State.values()) {
            if (state.name().toLowerCase(Locale.US).equals(status.toLowerCase(Locale.US))) {
                return state;
            }
        }
        return null;
    }

    @Override
    public void start() {
    }

    /** Ends every running schedule. */
    @Override
    public synchronized void stop() {
        for (Disposable schedule : schedules.values()) {
            schedule.dispose();
        }
        schedules.clear();
        for (Long cameraId : jobFollows.keySet()) {
            clearSchedule(cameraId);
        }
        lastStates.clear();
    }

    @Override
    public void release() {
    }
}
