/*
 * Gson model of a firmware download reply: a status plus optional byte progress, reported to
 * callers as a whole percentage.
 */
package app.firmware;

import com.google.gson.annotations.SerializedName;

import model.FirmwareStatus;

public class FirmwareDownloadResponse {

    @SerializedName("status")
    public FirmwareStatus status;

    @SerializedName("progress")
    public FirmwareProgress progress;


    /**
     * Missing progress counts as 0 percent instead of failing.
     */
    public int getProgressPercent() {
        return progress != null ? progress.getPercentage() : 0;
    }

    public FirmwareStatus getStatus() {
        return status;
    }

    @Override
    public String toString() {
        // Prints the status name or null, and the derived percentage rather than raw byte counts.
        return "FirmwareDownloadResponse{" +
                "_status=" + (status != null ? status.name() : "null") +
                ", _progress=" + getProgressPercent() +
                '}';
    }
}
