package com.zenvalin.mobile_sdk.media_client;

import com.zenvalin.mobile_sdk.camera_core.error.MobileSdkError;
import com.zenvalin.mobile_sdk.media_client.media.player.PlaybackState;

/** A player of one camera stream (live or recorded), built by {@link MediaClientBuilder}. */
public interface MediaClient {

    /** Timestamp (ms) up to which frames are buffered. */
    long getBufferEndTimestampMs();

    /** Timestamp of the frame on screen. */
    long getCurrentTimestamp();

    /** Seeks to a position (ms from the start of the stream). */
    void jumpTo(long position);

    void muteAudio(boolean mute);

    void pause();

    void play();

    void release();

    void resume();

    void setSpeedRate(float speedRate);

    /** Steps a number of frames forward (positive) or backward (negative). */
    void stepBy(int frames);

    void stop();

    /** Receives the events of a media client; called on the client's threads. */
    interface StreamListener {

        void onError(MobileSdkError error);

        void onPlaybackStateChange(PlaybackState state);

        /** The time span (ms) that the stream covers is known. */
        void onIntervalReady(long startTimeMs, long endTimeMs);

        /** A frame with this timestamp (ms) has arrived. */
        void onFrameReceived(long timestampMs);

        /** The buffer now reaches this timestamp (ms). */
        void onBufferTimeChanged(long timestampMs);

        /** A video frame is about to be shown; data may be null when only its time is reported. */
        void onVideoFrameReceived(byte[] data, long timestampMs, int offset, int length, int width, int height);
    }
}
