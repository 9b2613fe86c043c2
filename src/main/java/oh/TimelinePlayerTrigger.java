package oh;

import android.graphics.SurfaceTexture;

import androidx.annotation.NonNull;

import app.timeline.TimelineItem;

/** What the timeline view asks of the player as the user moves over the recordings. */
public interface TimelinePlayerTrigger {

    /** Plays the recording {@code recordingId} (starting at {@code recordingStartMs}) from {@code seekTimestampMs} on the texture. */
    void startPlayer(@NonNull SurfaceTexture surfaceTexture, long recordingId, long recordingStartMs,
                      long seekTimestampMs);

    void stopPlayer();

    void resumePlayer();

    /** Seeks the playing recording to an epoch time in ms. */
    void seekPlayer(long seekTimestampMs);

    /** The position has no recording: the player is released and its controls disabled. */
    void releasePlayerAndDisable();

    /** The recording under the timeline position changed. */
    void updateSelectedItem(@NonNull TimelineItem timelineItem);
}
