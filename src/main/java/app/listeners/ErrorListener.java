/*
 * One-method callback taking an integer error code and a RecordingStatus.
 */
package app.listeners;

import app.camera2.RecordingStatus;

public interface ErrorListener {
    void onError(int code, RecordingStatus recordingStatus);
}
