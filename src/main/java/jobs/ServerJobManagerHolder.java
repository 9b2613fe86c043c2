package jobs;

import app.firmware2.FirmwareUpgradeJob;

import events.EventJob;

import jobdetails.JobDetail;

import logging.Logger;


/**
 * Simple class which provides server job manager based on server job type
 */
public final class ServerJobManagerHolder {
    public static final String TAG = "ServerJobManagerHolder";
    /**
     * Single shared managers, created when this class is loaded.
     */
    public static final JobManager<FirmwareUpgradeJob> cameraJobManager = new CameraJobManager();
    public static final JobManager<JobDetail> sensorJobManager = new SensorJobManager();
    public static final JobManager<EventJob> eventJobManager = new EventJobManager();

    /**
     * Provide server job manager based on server job type
     *
     * @param jobType server job type
     * @return job manager that can handle specific server job type
     */
    public static JobManager<? extends ApiResponse> getManager(String jobType) {
        Logger.debug(TAG, "getManager: " + jobType);
        // Checks run in this order. A type that passes more than one test goes to the first
        // matching manager.
        if (FirmwareUpgradeJob.isFirmwareUpgradeType(jobType)) {
            return cameraJobManager;
        } else if (JobDetail.isJobDetailType(jobType)) {
            return sensorJobManager;
        } else if (EventJob.isEventJobType(jobType)) {
            return eventJobManager;
        } else {
            Logger.warn(TAG, "getManager()::Unsupported type: " + jobType);
        }
        // Unsupported types give null, so callers must check the result.
        return null;
    }
}
