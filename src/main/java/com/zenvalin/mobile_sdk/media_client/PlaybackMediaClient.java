/*
 * Plays recordings from timestamped frame buffers. The playback position is kept as an offset in
 * milliseconds from each buffer's starting timestamp. The first video frame creates a buffer that
 * matches the frame's format and starts the decoder. `startPlayback` then runs on a background
 * thread: it marks the state as Buffering, stops the players, flushes the decoders, polls until
 * the buffer is ready at the offset, moves the buffers' read positions and initialises the player.
 * `jumpTo` repeats this with a new offset, and `_lock` makes these threads run one at a time. At
 * end of stream the buffered interval is reported and the buffers are closed.
 */
package com.zenvalin.mobile_sdk.media_client;

import android.view.Surface;

import com.zenvalin.mobile_sdk.camera_core.error.MobileSdkError;
import com.zenvalin.mobile_sdk.camera_core.util.Log;
import com.zenvalin.mobile_sdk.media_client.frame.VideoFrame;
import com.zenvalin.mobile_sdk.media_client.media.audio.AudioFormatInfo;
import com.zenvalin.mobile_sdk.media_client.media.frame.AudioFrameBuffer;
import com.zenvalin.mobile_sdk.media_client.media.frame.VideoFrameBuffer;
import com.zenvalin.mobile_sdk.media_client.media.player.PlaybackListener;
import com.zenvalin.mobile_sdk.media_client.media.player.PlaybackState;
import com.zenvalin.mobile_sdk.media_client.media.player.buffered.BufferedAudioPlayer;
import com.zenvalin.mobile_sdk.media_client.media.player.buffered.BufferedVideoPlayer;
import com.zenvalin.mobile_sdk.media_client.media.video.VideoDecoder;
import com.zenvalin.mobile_sdk.media_client.util.concurrent.ThreadUtils;

import androidx.annotation.NonNull;

/**
 * Class responsible for handling connection, statuses and frames.
 * This class is to be used to control recording playback streams.
 */
public class PlaybackMediaClient extends AbstractMediaClient {
    private static final String LOG_TAG = "PlaybackMediaClient";
    /**
     * Serialises the `startPlayback` threads, so two seeks can't stop and rebuild the players at
     * the same moment.
     */
    private final Object _lock = new Object();
    /**
     * Timestamp of the last frame pushed, returned by `getBufferEndTimestampMs`.
     */
    private long _bufferEndTimestampMs;
    /**
     * Volatile because the caller's thread writes it in `jumpTo` while the playback thread reads
     * it in `isBufferingNeeded`.
     */
    private volatile long _offsetFromStartMs;
    private long mLastTimestamp;
    /**
     * Format taken from the first frame's class; it decides which buffer type is created.
     */
    private VideoDecoder.VideoFormat mFrameFormat;


    public PlaybackMediaClient(StreamController streamController, Surface surface, MediaClient.StreamListener streamListener) {
        super(streamController, surface, streamListener);
    }

    /**
     * True while no video buffer exists or the buffer cannot yet serve the current offset;
     * `startPlayback` polls this.
     */
    private boolean isBufferingNeeded() {
        return _videoQueue == null || !((VideoFrameBuffer) _videoQueue).isBufferReady(_offsetFromStartMs);
    }

    private void setOffsetFromStart(final long offsetFromStartMS) {
        Log.d(LOG_TAG, "setOffsetFromStart()::Offset (ms) = " + offsetFromStartMS);
        _offsetFromStartMs = offsetFromStartMS;
        // The read positions move at once; each queue moves only if its ready flag is set.
        updateBuffers();
    }

    private void startPlayback() {
        // Each call starts a new thread, so `jumpTo` and `onVideoFrameReceived` return at once.
        new Thread(new Runnable() {
            @Override
            public void run() {
                synchronized (_lock) {
                    setPlaybackState(PlaybackState.Buffering);
                    stopPlayers();
                    flushDecoders();
                    // Wait until the buffer holds enough data at the current offset
                    while (isBufferingNeeded()) {
                        // Checked on every poll, so a released client ends the thread instead of
                        // waiting forever for data.
                        if (_isTerminated) {
                            return;
                        }
                        // Polls every 50 ms; a buffer that becomes ready 120 ms in is seen on the
                        // check at about 150 ms, the fourth one.
                        ThreadUtils.sleep(50);
                    }
                    // Repositions again after waiting, because the ready flags or the offset may
                    // have changed in the meantime.
                    updateBuffers();
                    initVideoPlayer();
                }
            }
        }).start();

    }

    private void updateBuffers() {
        if (_isVideoReady) {
            ((VideoFrameBuffer) _videoQueue).setTimestamp(_offsetFromStartMs + ((VideoFrameBuffer) _videoQueue).getStartingTimestamp());
        }
        if (_isAudioReady) {
            ((AudioFrameBuffer) _audioQueue).setTimestamp(_offsetFromStartMs + ((AudioFrameBuffer) _audioQueue).getStartingTimestamp());
        }
    }

    @Override
    public long getBufferEndTimestampMs() {
        return _bufferEndTimestampMs;
    }

    @Override
    public long getCurrentTimestamp() {
        // Returns 0 until the first frame has created the video buffer.
        return _videoQueue != null ? ((VideoFrameBuffer) _videoQueue).getCurrentTimestamp() : 0;
    }

    @Override
    public void initAudioFrameHolder() {
        // The audio buffer is created here, while the video buffer waits for the first frame's
        // format.
        _audioQueue = new AudioFrameBuffer();
    }

    @Override
    public void initVideoFrameHolder() {
        // The video buffer is created upon receiving the first frame
    }

    @Override
    public void jumpTo(long position) {
        // The offset is stored before `startPlayback`, so the waiting loop checks readiness at the
        // new position.
        setOffsetFromStart(position);
        startPlayback();
    }

    @Override
    public void onEndOfStream() {
        Log.v(LOG_TAG, "run: RECEIVED EOF! Stopping player");
        // The streamer closes first. The listener then gets the whole buffered interval, from the
        // starting timestamp to the last timestamp. The `instanceof` checks skip buffers that are
        // null or of another type.
        mStreamerRunnable.close();
        if (_videoQueue instanceof VideoFrameBuffer) {
            VideoFrameBuffer<VideoFrame> videoBuffer = (VideoFrameBuffer) _videoQueue;
            _streamListener.onIntervalReady(videoBuffer.getStartingTimestamp(), videoBuffer.getLastTimestamp());
            videoBuffer.close();
        }
        if (_audioQueue instanceof AudioFrameBuffer) {
            ((AudioFrameBuffer) _audioQueue).close();
        }
    }

    @Override
    public void onVideoFrameReceived(VideoFrame frame) {
        if (frame == null) {
            return;
        }

        // Every non-null frame is reported before setup, including the one that triggers it.
        _streamListener.onFrameReceived(frame.getTimestamp());

        if (mVideoFormatInfo == null) {
            processWidthAndHeight(frame);
        }

        if (!_isVideoReady) {
            try {
                Log.d(LOG_TAG,
                        String.format("Will now initialize VideoPlayer with format %s",
                                VideoDecoder.VideoFormat.getFromClass(frame)));
                mFrameFormat = VideoDecoder.VideoFormat.getFromClass(frame);
                // An existing buffer is cleared and reused rather than recreated.
                if (_videoQueue == null) {
                    _videoQueue = VideoFrameBuffer.createVideoFrameBuffer(mFrameFormat);
                } else {
                    _videoQueue.clear();
                }
                // The decoder starts and the flag is set before `startPlayback`, so the playback
                // thread's `startVideoPlayer` check passes and later frames skip setup.
                startVideoDecoder(frame);
                _isVideoReady = true;
                startPlayback();
            } catch (MobileSdkError e) {
                // On error the frame is dropped and the ready flag stays false, so the next frame
                // tries setup again.
                return;
            }
        }

        // After the push, the listener learns the new buffer end, and the same value is kept for
        // `getBufferEndTimestampMs`.
        pushVideoFrameToBuffer(frame);
        _streamListener.onBufferTimeChanged(frame.getTimestamp());
        _bufferEndTimestampMs = frame.getTimestamp();
    }

    @Override
    public void setSpeedRate(float speedRate) {
        // Stub
    }

    @Override
    public void startAudioPlayer(@NonNull AudioFormatInfo format) {
        // The previous audio player is released before it is replaced, so only one reads the audio
        // buffer.
        if (_audioPlayer != null) {
            _audioPlayer.release();
            Log.w(LOG_TAG, "startAudioPlayer()::Released previous one");
        }
        // The cast needs `_audioQueue` to be an `AudioFrameBuffer`, which is what
        // `initAudioFrameHolder` creates.
        _audioPlayer = new BufferedAudioPlayer(
                (AudioFrameBuffer) _audioQueue,
                format,
                _audioDecoder,
                _streamListener);
        Log.d(LOG_TAG, "startAudioPlayer()::Instantiated BufferedAudioPlayer");
    }

    @Override
    public void startVideoPlayer() {
        // Does nothing until the first frame has created the buffer and started the decoder.
        if (_isTerminated || !_isVideoReady) {
            return;
        }
        Log.d(LOG_TAG, "startVideoPlayer()::");

        PlaybackListener listener = new PlaybackListener() {
            @Override
            public void onStateChange(PlaybackState state) {
                // The state is only mirrored here; unlike the live client, no error goes to the
                // stream listener.
                PlaybackMediaClient.this.setPlaybackState(state);
            }
        };
        // The player starts reading at the current offset from the buffer's starting timestamp.
        _videoPlayer = new BufferedVideoPlayer(_videoDecoder, (VideoFrameBuffer) _videoQueue, listener,
                _offsetFromStartMs, _streamListener);
        _videoPlayer.play();
    }

    @Override
    public void stepBy(int i) {
        // Stub
    }
}
