package com.norlenex.nubo.data.model;

import java.io.Serializable;

import camera.event.download.EventDownloader;

/** How far the download of one event's video has got; broadcast as the "Download Status" extra. */
public class DownloadProgress implements Serializable {

    private final EventDownloader.DownloadStatus status;
    private final long id;
    private final int percent;
    private final String errorMessage;

    public DownloadProgress(EventDownloader.DownloadStatus status, long eventId) {
        this(status, eventId, 0, null);
    }

    public DownloadProgress(EventDownloader.DownloadStatus status, long eventId, int percent) {
        this(status, eventId, percent, null);
    }

    public DownloadProgress(EventDownloader.DownloadStatus status, long eventId, int percent, String errorMessage) {
        this.status = status;
        this.id = eventId;
        this.percent = percent;
        this.errorMessage = errorMessage;
    }

    public EventDownloader.DownloadStatus getStatus() {
        return status;
    }

    /** The event's id. */
    public long getId() {
        return id;
    }

    public int getPercent() {
        return percent;
    }

    /** The text shown when the status is Error; null otherwise. */
    public String getErrorMessage() {
        return errorMessage;
    }
}
