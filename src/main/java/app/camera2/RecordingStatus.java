/*
 * Gson model of a single recording flag, which stays false when the key is absent.
 */
package app.camera2;

import com.google.gson.annotations.SerializedName;

public class RecordingStatus {
    @SerializedName("recording")
    public boolean recording;

    public boolean isRecording() {
        return recording;
    }
}
