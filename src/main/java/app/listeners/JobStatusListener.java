/*
 * One-method callback that receives a Recording job when its status is reported.
 */
package app.listeners;

import recording.Recording;

public interface JobStatusListener {
    void onStatus(Recording job);
}
