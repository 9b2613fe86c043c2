/*
 * Collects the app's callback objects in one place. Fixed listeners are chosen once through the
 * nested Builder and copied into the hub by the constructor. Per-job JobListener entries are added
 * and removed at run time, keyed by job id. Callers fetch a listener with a getter and invoke it.
 * Any listener not set on the builder stays null, so callers must check for null before calling
 * it.
 */
package app.listeners;

import java.util.HashMap;
import java.util.Map;

/**
 * Class containing references to different listeners.
 */
public class ListenerHub {
    public DeviceStateListener stateListener;
    public DeviceUpdateListener updateListener;
    public CameraEventListener cameraEventListener;

    public  ZoneSelectListener zoneSelectListener;
    public ZoneUpdateListener zoneUpdateListener;
    /**
     * Holds raw JobListener types, so a listener's result type is not checked when it is
     * registered. A HashMap is not synchronized, so callers must coordinate access from several
     * threads themselves.
     */
    public Map<String, JobListener> jobListeners;
    public JobProgressListener jobProgressListener;
    public JobCompleteListener jobCompleteListener;
    public JobStatusListener jobStatusListener;
    public ResponseListener responseListener;
    public NotificationListener notificationListener;

    /**
     * Registering a second listener under the same job id replaces the earlier one. HashMap
     * accepts a null id or a null listener.
     */
    public void registerJobListener(String jobId, JobListener listener) {
        jobListeners.put(jobId, listener);
    }

    public DeviceUpdateListener getUpdateListener() {
        return updateListener;
    }

    public DeviceStateListener getStateListener(){
        return stateListener;
    }

    public CameraEventListener getCameraEventListener(){
        return cameraEventListener;
    }

    /**
     * Returns null when nothing is registered for the id, including after unregisterJobListener
     * has removed it.
     */
    public JobListener getJobListener(String jobId) {
        return jobListeners.get(jobId);
    }

    public JobStatusListener getJobStatusListener(){
        return jobStatusListener;
    }

    public JobProgressListener getJobProgressListener(){
        return jobProgressListener;
    }

    public ResponseListener getResponseListener(){
        return responseListener;
    }

    public JobCompleteListener getJobCompleteListener() {
        return jobCompleteListener;
    }

    public NotificationListener getNotificationListener() {
        return notificationListener;
    }
    public ZoneSelectListener getZoneSelectListener() { return zoneSelectListener; }
    public ZoneUpdateListener getZoneUpdateListener() { return zoneUpdateListener; }


    /**
     * Removing an id that was never registered does nothing.
     */
    public void unregisterJobListener(String jobId) {
        jobListeners.remove(jobId);
    }

    /**
     * Constructor that takes the listeners from the builder
     * @param builder Builder holding the different listeners
     */
    public ListenerHub(Builder builder){
        // The map is created here rather than taken from the builder, so every hub starts with no
        // job listeners.
        jobListeners = new HashMap<>();
        stateListener = builder.stateListener;
        updateListener = builder.updateListener;
        zoneUpdateListener=builder.zoneUpdateListener;
        zoneSelectListener=builder.zoneSelectListener;
        jobCompleteListener = builder.jobCompleteListener;
        cameraEventListener = builder.cameraEventListener;
        jobProgressListener= builder.jobProgressListener;
        jobStatusListener= builder.jobStatusListener;
        notificationListener = builder.notificationListener;
        responseListener=builder.responseListener;
    }

    /**
     * Each setter returns this so calls can be chained before build, and calling a setter twice
     * keeps the last value. The constructor copies the builder fields, so changing the builder
     * afterwards does not affect a hub that is already built.
     */
    public static final class Builder {
        public DeviceUpdateListener updateListener;
        public DeviceStateListener stateListener;
        public JobCompleteListener jobCompleteListener;
        public NotificationListener notificationListener;
        public CameraEventListener cameraEventListener;
        public ZoneUpdateListener zoneUpdateListener;
        public ZoneSelectListener zoneSelectListener;
        public JobProgressListener jobProgressListener;
        public JobStatusListener jobStatusListener;
        public ResponseListener responseListener;

        public Builder(){
        }

        public Builder setUpdateListener(DeviceUpdateListener updateListener) {
            this.updateListener = updateListener;
            return this;
        }

        public Builder setJobStatusListener(JobStatusListener jobStatusListener){
            this.jobStatusListener=jobStatusListener;
            return this;
        }

        public Builder setJobProgressListener(JobProgressListener jobProgressListener){
            this.jobProgressListener=jobProgressListener;
            return this;
        }

        public Builder setResponseListener(ResponseListener responseListener){
            this.responseListener=responseListener;
            return this;
        }

        public Builder setStateListener(DeviceStateListener stateListener) {
            this.stateListener = stateListener;
            return this;
        }

        public Builder setCameraEventListener(CameraEventListener cameraEventListener) {
            this.cameraEventListener = cameraEventListener;
            return this;
        }

        public Builder setJobCompleteListener(JobCompleteListener jobCompleteListener) {
            this.jobCompleteListener = jobCompleteListener;
            return this;
        }
        public Builder setNotificationListener(NotificationListener notificationListener) {
            this.notificationListener = notificationListener;
            return this;
        }

        public Builder setZoneSelectListener(ZoneSelectListener zoneSelectListener) {
            this.zoneSelectListener = zoneSelectListener;
            return this;
        }

        public Builder setZoneUpdateListener(ZoneUpdateListener zoneUpdateListener) {
            this.zoneUpdateListener = zoneUpdateListener;
            return this;
        }

        /**
         * Each call makes a new hub with its own empty job-listener map. All hubs built from this
         * builder share the listener objects set on it.
         */
        public ListenerHub build(){
            return new ListenerHub(this);
        }

    }
}
