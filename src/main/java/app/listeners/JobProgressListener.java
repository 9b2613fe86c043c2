/*
 * One-method callback that receives a Recording job on each progress report.
 */
package app.listeners;

import recording.Recording;

public interface JobProgressListener {
    void onProgress(Recording job);
}
