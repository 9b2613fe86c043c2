/*
 * Drives live playback. Every non-null video frame is reported to the stream listener. The first
 * frame sets the dimensions, starts the decoder and initialises the player, and after that every
 * frame is pushed into a queue holder. That holder is read by the LiveVideoPlayer together with
 * `_videoDecoder`. Pausing flushes the decoders and clears the queued frames, so playback after
 * resume uses only frames that arrive later. End of stream is reported as an error, and the client
 * then stops and releases itself.
 */
package com.zenvalin.mobile_sdk.media_client;

import android.view.Surface;

import com.zenvalin.mobile_sdk.camera_core.error.MobileSdkErrorFactory;
import com.zenvalin.mobile_sdk.camera_core.util.Log;
import com.zenvalin.mobile_sdk.media_client.exception.CameraStreamError;
import com.zenvalin.mobile_sdk.media_client.frame.VideoFrame;
import com.zenvalin.mobile_sdk.media_client.media.audio.AudioFormatInfo;
import com.zenvalin.mobile_sdk.media_client.media.frame.AudioQueueFrameHolder;
import com.zenvalin.mobile_sdk.media_client.media.frame.VideoQueueFrameHolder;
import com.zenvalin.mobile_sdk.media_client.media.player.PlaybackListener;
import com.zenvalin.mobile_sdk.media_client.media.player.PlaybackState;
import com.zenvalin.mobile_sdk.media_client.media.player.live.LiveAudioPlayer;
import com.zenvalin.mobile_sdk.media_client.media.player.live.LiveVideoPlayer;
import com.zenvalin.mobile_sdk.media_client.media.video.VideoDecoder;

import androidx.annotation.NonNull;

/**
 * Class responsible for handling connection, statuses and frames.
 * This class is to be used to control live playback streams.
 */
public class LiveMediaClient extends AbstractMediaClient {

    private static final String TAG = "V3_LiveMediaClient";


    /**
     * The controller, surface and listener all go to the base class; this class only reads the
     * base-class fields that hold them.
     */
    public LiveMediaClient(StreamController streamController, Surface surface, MediaClient.StreamListener streamListener) {
        super(streamController, surface, streamListener);
    }

    @Override
    public long getBufferEndTimestampMs() {
        return 0;
    }

    @Override
    public long getCurrentTimestamp() {
        return 0;
    }

    @Override
    public void initAudioFrameHolder() {
        Log.d(TAG, "initAudioFrameHolder()::");
        // Replaces any existing holder; `onVideoFrameReceived` also calls this lazily when no
        // video holder exists yet.
        _audioQueue = new AudioQueueFrameHolder();
    }

    @Override
    public void initVideoFrameHolder() {
        Log.d(TAG, "initVideoFrameHolder()::");
        _videoQueue = new VideoQueueFrameHolder();
    }

    @Override
    public void jumpTo(long position) {
        // Stub
    }

    @Override
    public void onEndOfStream() {
        Log.d(TAG, "onEndOfStream()::");
        // For a live stream, end of stream is an error case; the listener is notified before
        // `stop()` and `release()` tear the client down.
        _streamListener.onError(MobileSdkErrorFactory.getErrorByCode(
                1,
                CameraStreamError.END_OF_STREAM.getDescription()));
        stop();
        release();
    }

    @Override
    public void onVideoFrameReceived(VideoFrame frame) {
        // A null frame is dropped before any listener call or setup, so it never counts as a
        // received frame.
        if (frame == null) {
            Log.w(TAG, "onVideoFrameReceived()::Frame is NULL");
            return;
        }
        if (_videoQueue == null) {
            initVideoFrameHolder();
        }
        // The listener hears about each frame's timestamp before any setup, so the very first
        // frame is reported too.
        _streamListener.onFrameReceived(frame.getTimestamp());

        // Dimensions are taken only from the first frame that arrives while no format info is set;
        // later frames don't change them.
        if (mVideoFormatInfo == null) {
            processWidthAndHeight(frame);
        }

        // Setup runs once, while the ready flag is false: the decoder is started from this frame,
        // the flag is set, and only then is the player initialised.
        if (!_isVideoReady) {
            Log.d(TAG, "onVideoFrameReceived()::About to initialize VideoPlayer with format " +
                    VideoDecoder.VideoFormat.getFromClass(frame));
            startVideoDecoder(frame);
            _isVideoReady = true;
            initVideoPlayer();
        }

        // Every frame, including the one that triggered setup, is queued after setup so the player
        // finds it there.
        pushVideoFrameToBuffer(frame);
    }

    @Override
    public void pause() {
        // The base pause runs first. Flushing decoders and clearing buffers discards frames queued
        // before the pause. The streamer runnable is paused only if it exists.
        super.pause();
        flushDecoders();
        clearBuffers();
        if (mStreamerRunnable != null) {
            mStreamerRunnable.pause();
        }
    }

    @Override
    public void resume() {
        // Nothing is flushed here; the queues were already emptied by `pause()`, so playback picks
        // up with newly arriving frames.
        super.resume();
        if (mStreamerRunnable != null) {
            mStreamerRunnable.resume();
        }
    }

    @Override
    public void setSpeedRate(final float speedRate) {
        // Stub
    }

    @Override
    public void startAudioPlayer(@NonNull AudioFormatInfo format) {
        Log.d(TAG, "startAudioPlayer()::");

        // Any previous audio player is released before it is replaced, so only one player reads
        // `_audioQueue` at a time.
        if (_audioPlayer != null) {
            _audioPlayer.release();
            Log.i(TAG, "startAudioPlayer()::Released previous one");
        }

        if (_audioDecoder == null) {
            Log.e(TAG, "startAudioPlayer()::Audio decoder is NULL");
        }

        _audioPlayer = new LiveAudioPlayer(
                _audioQueue,
                format,
                _audioDecoder,
                _streamListener);
    }

    @Override
    public void startVideoPlayer() {
        Log.d(TAG, "startVideoPlayer()::");
        // Once the client is terminated, no new player is built.
        if (_isTerminated) {
            Log.w(TAG, "startVideoPlayer()::Already released");
            return;
        }

        // The player's state is mirrored onto the client; an Error state is also reported to the
        // stream listener as a decoder error.
        PlaybackListener listener = new PlaybackListener() {
            @Override
            public void onStateChange(PlaybackState state) {
                LiveMediaClient.this.setPlaybackState(state);
                if (state == PlaybackState.Error) {
                    _streamListener.onError(MobileSdkErrorFactory.getErrorByCode(
                            1,
                            CameraStreamError.DECODER_ERROR.getDescription()));
                }
            }
        };

        // The player reads the same `_videoQueue` that `onVideoFrameReceived` fills, and it starts
        // at once through `play()`.
        _videoPlayer = new LiveVideoPlayer(
                _videoDecoder,
                _videoQueue,
                listener,
                _streamListener);
        _videoPlayer.play();
    }

    @Override
    public void stepBy(final int i) {
        // Stub
    }
}
