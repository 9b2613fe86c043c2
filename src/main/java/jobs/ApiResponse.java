package jobs;

import androidx.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

/** A server job of a camera (firmware upgrade, summary, event clip) as rest/v2.1/cameras/{id}/jobs lists it; the base of the typed jobs (Gson model). */
public class ApiResponse {

    /** Stands for "no job": what a job lookup yields when nothing matches, never null. */
    public static final ApiResponse NULL_JOB = new ApiResponse();

    @SerializedName("jobId")
    public String jobId;
    @SerializedName("cameraId")
    public long cameraId;
    /** For example "camera.firmware.upgrade". */
    @SerializedName("type")
    public String type;
    /** Null until the job has started. */
    @SerializedName("startTime")
    public Date startTime;
    /** Null until the job has ended. */
    @SerializedName("endTime")
    public Date endTime;

    @Nullable
    public String getJobId() {
        return jobId;
    }

    public long getCameraId() {
        return cameraId;
    }

    @Nullable
    public String getType() {
        return type;
    }

    @Nullable
    public Date getStartTime() {
        return startTime;
    }

    @Nullable
    public Date getEndTime() {
        return endTime;
    }

    /** Started and not ended yet. */
    public boolean isActive() {
        return startTime != null && endTime == null;
    }

    /** Ended, whatever the outcome. */
    public boolean isFinished() {
        return endTime != null;
    }
}
