/*
 * Gson body for the mode PATCH: the arm mode goes lowercase under "mode", the recording mode keeps
 * its enum name, and null arguments leave their field null.
 */
package api;

import app.camera2.Camera;

import com.google.gson.annotations.SerializedName;

public class ModeRequest {
    @SerializedName("recordingMode") public String recordingMode;
    @SerializedName("mode") public String mode;

    public ModeRequest(Camera.ArmMode armMode, Camera.RecordingMode recordingMode) {
        if (armMode != null) mode = armMode.name().toLowerCase();
        if (recordingMode != null) this.recordingMode = recordingMode.name();
    }
}
