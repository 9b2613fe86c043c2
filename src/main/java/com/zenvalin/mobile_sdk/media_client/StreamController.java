package com.zenvalin.mobile_sdk.media_client;

import com.zenvalin.mobile_sdk.camera_core.error.MobileSdkError;
import com.zenvalin.mobile_sdk.media_client.frame.Frame;
import com.zenvalin.mobile_sdk.media_client.media.audio.AudioFormatInfo;

import io.reactivex.Observable;

import java.io.IOException;
import java.util.concurrent.TimeoutException;

/**
 * Interface for stream management for {@link MediaClient}.
 */
public interface StreamController {
    /**
     * Disconnection of the whole architecture from the target server.
     */
    void disconnect();

    /**
     * Gets the information about audio format.
     *
     * @return An {@link AudioFormatInfo} containing audio information.
     */
    AudioFormatInfo getAudioFormatInfo();

    /**
     * Start a new observable to get continuous updates on a queue which receives intervals data.
     *
     * @return An {@link Observable} to allow subscription to timing fetch.
     */
    Observable<StreamInterval> getInterval();

    /**
     * Gets the maximum range for stream duration.
     *
     * @return A long for maximum time range supported by stream.
     */
    long getMaxRange();

    /**
     * Gets the next frame in stream.
     *
     * @return The {@link Frame} containing frame data.
     * @throws IOException         If an I/O error occurs during frame retrieving.
     * @throws MobileSdkError If any error occurs during frame retrieving.
     */
    Frame getNextFrame() throws MobileSdkError, IOException;

    /**
     * Gets the current stream configuration string.
     *
     * @return A string containing the current active configuration.
     */
    String getStreamConfig();

    /**
     * Pauses the current signal stream.
     *
     * @throws IOException      If an I/O error occurs during playback pause.
     * @throws MobileSdkError   If any error occurs during playback pause.
     * @throws TimeoutException If the pause request timed out.
     */
    void pause() throws IOException, MobileSdkError, TimeoutException;

    /**
     * Plays the current stream.
     *
     * @throws IOException      If an I/O error occurs during playback start.
     * @throws MobileSdkError   If any error occurs during playback start.
     * @throws TimeoutException If the play request timed out.
     */
    void play() throws IOException, MobileSdkError, TimeoutException;

    /**
     * Start the signal stream at a targeted speed rate.
     *
     * @param speedRate The targeted play speed rate.
     * @throws IOException      If an I/O error occurs during playback start.
     * @throws MobileSdkError   If any error occurs during playback start.
     * @throws TimeoutException If the play request timed out.
     */
    void play(double speedRate) throws IOException, MobileSdkError, TimeoutException;

    /**
     * Holds timing data.
     */
    class StreamInterval {
        /**
         * Start timestamp of the interval.
         */
        public final long _startTimestamp;
        /**
         * End timestamp of the interval.
         */
        public final long _endTimestamp;

        /**
         * Constructor for {@link StreamInterval}.
         *
         * @param startTimestamp Start timestamp of the interval.
         * @param endTimestamp   End timestamp of the interval.
         */
        public StreamInterval(final long startTimestamp, final long endTimestamp) {
            _startTimestamp = startTimestamp;
            _endTimestamp = endTimestamp;
        }
    }
}
