package callbacks;

import app.camera2.JobStatus;
import app.camera2.JobUpdate;

import api.ApiCallback;

/**
 * Listener interface. Its implementation is responsible for providing callbacks which must be invoked when new status or result are provided.
 */
public interface ResultListener {

    /**
     * Method for setting listener for job update callback.
     * @param jobListener callback receiving job updates
     */
    public void setJobListener(ApiCallback<JobUpdate> jobListener);

    /**
     * Method for setting listener for action status update callback.
     * @param statusListener callback receiving status updates
     */
    public void setStatusListener(ApiCallback<JobStatus> statusListener);
}
