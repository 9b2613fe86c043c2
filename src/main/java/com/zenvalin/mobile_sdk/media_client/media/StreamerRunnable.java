package com.zenvalin.mobile_sdk.media_client.media;

import com.zenvalin.mobile_sdk.camera_core.error.MobileSdkError;
import com.zenvalin.mobile_sdk.camera_core.error.MobileSdkErrorFactory;
import com.zenvalin.mobile_sdk.camera_core.util.Log;
import com.zenvalin.mobile_sdk.media_client.MediaClient;
import com.zenvalin.mobile_sdk.media_client.StreamController;
import com.zenvalin.mobile_sdk.media_client.frame.AudioFrame;
import com.zenvalin.mobile_sdk.media_client.frame.Frame;
import com.zenvalin.mobile_sdk.media_client.frame.VideoFrame;
import com.zenvalin.mobile_sdk.media_client.util.bytes.ByteOperations;

import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeoutException;

/**
 * Class to control the streaming - get frames and handle errors
 */
public class StreamerRunnable implements Runnable {
    private static final String TAG = "V3_StreamerRunnable";

    private static final int RTSP_PLAYBACK_SPEED = 1000;

    /**
     * Static, so start and close of every instance serialise against each other, not only within
     * one streamer.
     */
    private static final Object _lock = new Object();

    private List<FrameListener> _frameListeners;

    private volatile StreamController _streamController;

    private volatile boolean _isPaused;
    private volatile boolean _isOngoing;

    private volatile MediaClient.StreamListener _streamListener;

    /**
     * Listener for stream frames
     */
    public interface FrameListener {
        /**
         * Called upon receiving a new audio frame
         *
         * @param frame the received audio frame
         */
        void onAudioFrameReceived(AudioFrame frame);

        /**
         * Called upon the end of the stream
         */
        void onEndOfStream();

        /**
         * Called when a new stream interval is available
         *
         * @param startTimeStamp the interval start timestamp
         * @param endTimeStamp   the interval end timestamp
         */
        void onIntervalReady(final long startTimeStamp, final long endTimeStamp);

        /**
         * Called upon receiving a new video frame
         *
         * @param frame the received video frame
         */
        void onVideoFrameReceived(VideoFrame frame);
    }

    /**
     * Constructor
     *
     * @param streamController the controlling stream controller instance
     * @param streamListener   the stream error listener
     */
    public StreamerRunnable(StreamController streamController, MediaClient.StreamListener streamListener) {
        _isOngoing = true;
        // Starts paused; startStreamerComponents clears the flag once play is requested.
        _isPaused = true;
        // Copy-on-write lets the notify loops iterate while listeners are added, removed or
        // cleared from other threads.
        _frameListeners = new CopyOnWriteArrayList<>();
        this._streamController = streamController;
        this._streamListener = streamListener;
    }

    /**
     * Utility function to notify listeners on new audio frame
     *
     * @param frame the Audio Frame
     */
    private void notifyAudioFrameReceived(AudioFrame frame) {
        for (FrameListener listener : _frameListeners) {
            // Checked per listener, so a close() during delivery stops the remaining callbacks.
            if (_isOngoing) {
                listener.onAudioFrameReceived(frame);
            }
        }
    }

    /**
     * Utility function to notify the listeners on end of stream
     */
    private void notifyEOF() {
        for (FrameListener listener : _frameListeners) {
            if (_isOngoing) {
                listener.onEndOfStream();
            }
        }
    }

    /**
     * Utility function to notify the listeners on new intervals available
     *
     * @param startTimestamp the stream record start timestamp
     * @param endTimestamp   the stream record stop timestamp
     */
    private void notifyIntervalReady(final long startTimestamp, final long endTimestamp) {
        for (FrameListener listener : _frameListeners) {
            if (_isOngoing) {
                listener.onIntervalReady(startTimestamp, endTimestamp);
            }
        }
    }

    /**
     * Utility function to notify the listener on stream exceptions
     *
     * @param streamError the encountered {@link MobileSdkError}
     */
    private void notifyStreamError(MobileSdkError streamError) {
        // Callers must report before clearing _isOngoing, or the error is dropped. After close()
        // the listener is null and nothing is reported.
        MediaClient.StreamListener listener = _streamListener;
        if (listener != null && _isOngoing) {
            listener.onError(streamError);
        }
    }

    /**
     * Utility function to notify listeners on new video frame
     *
     * @param frame the {@link VideoFrame}
     */
    private void notifyVideoFrameReceived(VideoFrame frame) {
        for (FrameListener listener : _frameListeners) {
            if (_isOngoing) {
                listener.onVideoFrameReceived(frame);
            }
        }
    }

    /**
     * Utility function to run the streamer
     *
     * @throws InterruptedException thrown while streaming data
     */
    private void runStreamerLoop() throws InterruptedException {

        while (_isOngoing) {
            if (_isPaused) {
                continue;
            }

            Frame newFrame;
            try {
                // A null result means the stream has ended.
                newFrame = _streamController.getNextFrame();
                if (newFrame instanceof AudioFrame) {
                    AudioFrame audioFrame = (AudioFrame) newFrame;
                    // Logs at most the first 10 bytes, so frames shorter than that are logged
                    // whole.
                    Log.d(TAG, String.format(Locale.getDefault(), "Received %d byte(s) AUDIO frame: %s", audioFrame.getSize(),
                                             ByteOperations.toByteString(newFrame.getData(), 0,
                                                                         Math.min(10, newFrame.getData().length))));
                    notifyAudioFrameReceived(audioFrame);
                } else if (newFrame instanceof VideoFrame) {
                    VideoFrame videoFrame = (VideoFrame) newFrame;
                    Log.d(TAG, String.format(Locale.getDefault(), "Received %d byte(s) VIDEO frame: %s",
                                             videoFrame.getSize(),
                                             ByteOperations.toByteString(newFrame.getData(), 0,
                                                                         Math.min(10,
                                                                                  newFrame.getData().length))));
                    notifyVideoFrameReceived(videoFrame);
                } else if (newFrame != null) {
                    Log.d(TAG, String.format(Locale.getDefault(), "Received %d byte(s) [%s] frame: %s",
                                             newFrame.getSize(), newFrame.getClass(),
                                             ByteOperations.toByteString(newFrame.getData(), 0,
                                                                         Math.min(10, newFrame.getData().length))));
                } else {
                    Log.e(TAG, "Received NULL frame");
                    // EOF is sent before _isOngoing is cleared; the reverse order would suppress
                    // it.
                    notifyEOF();
                    _isOngoing = false;
                }
            } catch (MobileSdkError | IOException e) {
                Log.e(TAG, "run()::Error: " + e.toString(), e);
                // Non-SDK IOExceptions are converted to a MobileSdkError so the listener sees a
                // single error type.
                notifyStreamError((e instanceof MobileSdkError) ? (MobileSdkError) e : MobileSdkErrorFactory.getErrorByCode(e));
                // Any read error ends the loop; there is no retry.
                _isOngoing = false;
            }
        }
    }

    /**
     * Utility function to start the streaming components
     */
    private void startStreamerComponents() {
        synchronized (_lock) {
            // Skips starting if close() already ran.
            if (_isOngoing) {
                _isPaused = false;
                try {
                    Log.d(TAG, "run()::About to play...");
                    // The speed is passed only here; resume() calls play() without it.
                    _streamController.play(RTSP_PLAYBACK_SPEED);
                } catch (MobileSdkError | IOException | TimeoutException e) {
                    Log.e(TAG, "run()::Failed to play", e);
                    _streamController.disconnect();
                    // Reported before _isOngoing is cleared so that notifyStreamError still
                    // delivers it.
                    notifyStreamError((e instanceof MobileSdkError) ? (MobileSdkError) e : MobileSdkErrorFactory.getErrorByCode(1, e.getMessage()));
                    _isOngoing = false;
                }
                // The subscription is made even after a failed play. Intervals are forwarded only
                // while _isOngoing holds.
                _streamController.getInterval()
                                  .subscribeOn(Schedulers.io())
                                  .subscribe(new Consumer<StreamController.StreamInterval>() {
                                      @Override
                                      public void accept(StreamController.StreamInterval interval) throws Exception {
                                          if(_isOngoing) {
                                              notifyIntervalReady(interval._startTimestamp, interval._endTimestamp);
                                          }
                                      }
                                  });
            }
        }
    }

    /**
     * Add a {@link FrameListener}
     *
     * @param frameListener the preview frame listener
     */
    public void addFrameListener(FrameListener frameListener) {
        if (frameListener != null) {
            _frameListeners.add(frameListener);
        }
    }

    /**
     * Release the stream
     */
    public void close() {
        // Locked so a close cannot interleave with startStreamerComponents.
        synchronized (_lock) {
            if (_streamController != null) {
                Log.d(TAG, "close()::About to disconnect stream controller...");
                _streamController.disconnect();
            }
            _isOngoing = false;
            _frameListeners.clear();
            // After this no errors or frames reach any listener.
            _streamListener = null;
        }
    }

    /**
     * Pauses the stream
     */
    public void pause() {
        // The flag is set before the controller call, so the loop stops fetching even if pausing
        // the controller fails. Failures are only printed.
        _isPaused = true;
        if (_streamController != null) {
            try {
                _streamController.pause();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (MobileSdkError e) {
                e.printStackTrace();
            } catch (TimeoutException e) {
                e.printStackTrace();
            }
        }
        Log.d(TAG, "pause()::Paused");
    }

    /**
     * Remove a {@link FrameListener}
     *
     * @param frameListener the preview frame listener
     */
    public void removeFrameListener(FrameListener frameListener) {
        if (frameListener != null) {
            _frameListeners.remove(frameListener);
        }
    }

    /**
     * Resume the stream
     */
    public void resume() {
        // The loop resumes fetching even when the controller's play fails. Failures are only
        // printed.
        _isPaused = false;
        if (_streamController != null) {
            try {
                _streamController.play();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (MobileSdkError e) {
                e.printStackTrace();
            } catch (TimeoutException e) {
                e.printStackTrace();
            }
        }
        Log.d(TAG, "resume()::Resumed");
    }

    @Override
    public void run() {
        try {
            startStreamerComponents();
            runStreamerLoop();
        } catch (InterruptedException e) {
            // Interruption ends the run after logging; the interrupt flag is not restored.
            Log.e(TAG, "run: ", e);
        }
    }

}
