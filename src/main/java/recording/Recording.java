package recording;

import com.google.gson.annotations.SerializedName;

import app.timeline.TimelineItem;

/** One continuous recording of a camera, from startTime to endTime in epoch milliseconds (Gson model). */
public class Recording implements TimelineItem {

    @SerializedName("id")
    public long id;

    @SerializedName("cameraId")
    public long cameraId;
    @SerializedName("startTime")
    public long startTime;
    @SerializedName("endTime")
    public long endTime;

    /** The id the cloud streams this recording by. */
    @Override
    public long getId() {
        return id;
    }

    public long getCameraId() {
        return cameraId;
    }

    @Override
    public long getStartTime() {
        return startTime;
    }

    @Override
    public long getEndTime() {
        return endTime;
    }
}
