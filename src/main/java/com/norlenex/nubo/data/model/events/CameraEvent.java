package com.norlenex.nubo.data.model.events;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.annotations.SerializedName;
import com.norlenex.nubo.data.model.DownloadProgress;

import java.io.File;
import java.util.Calendar;
import java.util.Date;

/** An event of a camera (detection, alarm, recording) from the events API or a local recording file. */
public class CameraEvent implements Parcelable {
    /** Id of an event or camera that is not known. */
    public static final long NO_ID = -1L;

    @SerializedName("id")
    public long id = NO_ID;
    @SerializedName("cameraId")
    public long cameraId = NO_ID;
    @SerializedName("cameraName")
    public String cameraName;
    @SerializedName("cameraDetails")
    public String cameraDetails;
    /** Milliseconds since the epoch. */
    @SerializedName("timestamp")
    public long timestamp;
    @SerializedName("eventType")
    public String eventType;
    /** Name of the clip file, under which a download is saved. */
    @SerializedName("fileName")
    public String fileName;
    @SerializedName("fileSize")
    public long fileSize;
    /** Path of the downloaded clip on this device; null until it has been downloaded. */
    @SerializedName("filePath")
    public String filePath;
    @SerializedName("downloadRestricted")
    public boolean downloadRestricted;
    /** Where a download of the event's clip stands; kept on this device only. */
    public transient DownloadProgress downloadProgress;

    @SerializedName("remoteOnly")
    public boolean remoteOnly;
    @SerializedName("recording")
    public Recording recording;

    public CameraEvent() {
    }

    public CameraEvent(long id, String cameraName, long timestamp, @Nullable String fileName) {
        this.id = id;
        this.cameraName = cameraName;
        this.timestamp = timestamp;
        this.fileName = fileName;
    }

    protected CameraEvent(Parcel in) {
        id = in.readLong();
        cameraId = in.readLong();
        cameraName = in.readString();
        cameraDetails = in.readString();
        timestamp = in.readLong();
        eventType = in.readString();
        fileName = in.readString();
        fileSize = in.readLong();
        filePath = in.readString();
        downloadRestricted = in.readInt() != 0;
        remoteOnly = in.readInt() != 0;
        String recordingUrl = in.readString();
        recording = recordingUrl != null ? new Recording(recordingUrl) : null;
    }

    public long getId() {
        return id;
    }

    public long getCameraId() {
        return cameraId;
    }

    public void setCameraId(long cameraId) {
        this.cameraId = cameraId;
    }

    public boolean hasCamera() {
        return cameraId != NO_ID;
    }

    public void setCameraName(String cameraName) {
        this.cameraName = cameraName;
    }

    public void setCameraDetails(String cameraDetails) {
        this.cameraDetails = cameraDetails;
    }

    /** The title shown for the event: its camera's name, or the event type when the name is unknown. */
    public String getTitle() {
        return cameraName != null ? cameraName : eventType;
    }

    public long getTimestamp() {
        return timestamp;
    }

    @NonNull
    public Date getDate() {
        return new Date(timestamp);
    }

    /** The start (local midnight) of the day the event happened on. */
    @NonNull
    public Date getDay() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timestamp);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }

    public String getEventType() {
        return eventType;
    }

    @Nullable
    public String getFileName() {
        return fileName;
    }

    /** A file name built from the event id, for events without a file name of their own. */
    @NonNull
    public String getFallbackFileName() {
        return "event_" + id + ".mp4";
    }

    /** The name of the downloaded file, or null when the event has not been downloaded. */
    @Nullable
    public String getDownloadedFileName() {
        return filePath != null ? new File(filePath).getName() : null;
    }

    public long getFileSize() {
        return fileSize;
    }

    @Nullable
    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(@Nullable String filePath) {
        this.filePath = filePath;
    }

    public boolean isDownloadRestricted() {
        return downloadRestricted;
    }

    public boolean isRemoteOnly() {
        return remoteOnly;
    }

    /** An event without an id, a camera or a time cannot be shown. */
    public boolean isInvalid() {
        return id == NO_ID || cameraId == NO_ID || timestamp <= 0;
    }

    @Nullable
    public DownloadProgress getDownloadProgress() {
        return downloadProgress;
    }

    public void setDownloadProgress(DownloadProgress downloadProgress) {
        this.downloadProgress = downloadProgress;
    }

    public Recording getRecording() {
        return recording;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(@NonNull Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeLong(cameraId);
        dest.writeString(cameraName);
        dest.writeString(cameraDetails);
        dest.writeLong(timestamp);
        dest.writeString(eventType);
        dest.writeString(fileName);
        dest.writeLong(fileSize);
        dest.writeString(filePath);
        dest.writeInt(downloadRestricted ? 1 : 0);
        dest.writeInt(remoteOnly ? 1 : 0);
        dest.writeString(recording != null ? recording.url : null);
    }

    public static final Creator<CameraEvent> CREATOR = new Creator<CameraEvent>() {
        @Override
        public CameraEvent createFromParcel(Parcel in) {
            return new CameraEvent(in);
        }

        @Override
        public CameraEvent[] newArray(int size) {
            return new CameraEvent[size];
        }
    };

    /** The recorded clip of an event. */
    public static class Recording {
        @SerializedName("url")
        public String url;

        public Recording() {
        }

        public Recording(String url) {
            this.url = url;
        }

        public String getUrl() {
            return url;
        }
    }
}
