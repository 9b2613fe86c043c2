package jobdetails;

import androidx.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

import jobs.ApiResponse;

/** A summary (sensor) job of a camera, the kind the sensor job manager tracks (Gson model). */
public class JobDetail extends ApiResponse {

    public static final String TYPE_SUMMARY = "camera.summary";

    /** Null until the server has produced the summary. */
    @SerializedName("jobDetails")
    public ServerJobDetails details;

    /** A null type gives false. */
    public static boolean isJobDetailType(String type) {
        return TYPE_SUMMARY.equals(type);
    }

    @Nullable
    public ServerJobDetails getDetails() {
        return details;
    }
}
