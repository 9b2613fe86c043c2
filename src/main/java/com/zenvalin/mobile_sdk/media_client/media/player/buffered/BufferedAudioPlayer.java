package com.zenvalin.mobile_sdk.media_client.media.player.buffered;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import com.zenvalin.mobile_sdk.camera_core.error.MobileSdkError;
import com.zenvalin.mobile_sdk.camera_core.util.Log;
import com.zenvalin.mobile_sdk.media_client.MediaClient;
import com.zenvalin.mobile_sdk.media_client.exception.CameraStreamError;
import com.zenvalin.mobile_sdk.media_client.frame.Frame;
import com.zenvalin.mobile_sdk.media_client.media.CustomCodec;
import com.zenvalin.mobile_sdk.media_client.media.audio.AudioDecoder;
import com.zenvalin.mobile_sdk.media_client.media.audio.AudioFormatInfo;
import com.zenvalin.mobile_sdk.media_client.media.frame.AudioFrameBuffer;
import com.zenvalin.mobile_sdk.media_client.media.player.AudioPlayer;
import com.zenvalin.mobile_sdk.media_client.util.concurrent.ThreadUtils;

/**
 * Buffered audio player class
 */
public class BufferedAudioPlayer implements AudioPlayer {

    private static final String LOG_TAG = "BufferedAudioPlayer";

    /**
     * Poll interval in milliseconds, used both while waiting for the buffer to fill and while the
     * loop idles when paused or short of frames.
     */
    public static final int DELAY_WAITING_FOR_FRAMES = 50;

    private final AudioTrack _audioTrack;
    private AudioFrameBuffer _audioFrameBuffer;
    private AudioDecoder _audioDecoder;
    private final MediaClient.StreamListener _streamListener;

    /**
     * These flags are written by caller threads and read by the playback thread, so they are
     * volatile.
     */
    private volatile boolean _isPlaying;
    private volatile boolean _isStopped;
    private volatile AudioPlayer.State _playAudioState;
    /**
     * mMuteStart is the wall-clock time in ms when mute began. mMuteTime adds up every muted span:
     * muting at 10_000 and unmuting at 12_500 adds 2_500.
     */
    private volatile long mMuteStart;
    private volatile long mMuteTime;
    private volatile boolean _isEof = false;

    /**
     * _hasFirstTimestamp tells whether it is set yet. The first frame read fills it in, and play
     * time is measured from that frame.
     */
    private long _firstTimestamp = 0;
    private boolean _hasFirstTimestamp = false;
    private long _lastAudioTimestamp = 0;

    /**
     * Constructor
     *
     * @param audioFrameBuffer audio frame buffer
     * @param audioFormatInfo  audio format info
     * @param audioDecoder     audio decoder
     * @param streamListener   stream listener
     */
    public BufferedAudioPlayer(AudioFrameBuffer audioFrameBuffer, AudioFormatInfo audioFormatInfo, AudioDecoder audioDecoder, MediaClient.StreamListener streamListener) {
        _audioFrameBuffer = audioFrameBuffer;
        _audioDecoder = audioDecoder;
        _streamListener = streamListener;

        // Channel configuration
        int numOfChannels = AudioFormat.CHANNEL_OUT_MONO;
        // Any channel count other than exactly 1, including 0 or more than 2, is played as
        // two-channel 16-bit PCM.
        if (audioFormatInfo.getChannels() != 1) {
            // Use stereo unless the stream has exactly one audio channel
            numOfChannels = AudioFormat.CHANNEL_OUT_FRONT_LEFT | AudioFormat.CHANNEL_OUT_FRONT_RIGHT;
        }

        // For unsupported parameters this returns a negative error value, not a size.
        int bufferSize = AudioTrack.getMinBufferSize(
                audioFormatInfo.getSampleRate(),
                numOfChannels,
                AudioFormat.ENCODING_PCM_16BIT);

        // Stream mode: PCM is pushed with write(). The track is reused across play, pause and stop
        // until release(), so callers check getState() before acting on it.
        _audioTrack = new AudioTrack(
                AudioManager.STREAM_MUSIC,
                audioFormatInfo.getSampleRate(),
                numOfChannels,
                AudioFormat.ENCODING_PCM_16BIT,
                bufferSize,
                AudioTrack.MODE_STREAM);
    }

    /**
     * Decodes audio frame data and plays it immediately
     *
     * @param audioData audio frame data
     */
    private void decodeAndPlayAudio(byte[] audioData) {
        // Muted frames are dropped before decoding. The loop has already recorded their
        // timestamps, so play time keeps advancing while muted.
        if (_playAudioState == State.Mute) {
            Log.d(LOG_TAG, "decodeAndPlayAudio()::Muted; skipping frame...");
            return;
        }
        try {
            byte[] decodedData = _audioDecoder.offer(audioData);
            // In stream mode this write blocks until the data is queued, and that paces the
            // playback loop.
            _audioTrack.write(decodedData, 0, decodedData.length);
        } catch (IllegalStateException | MobileSdkError e) {
            Log.e(LOG_TAG, "decodeAndPlayAudio()::Failure; aborting routine...", e);
            // Any decoder or track failure stops the whole player, and the loop then exits at its
            // next _isStopped check.
            stop();
        }
    }

    @Override
    public long getPlayTime() {
        // In frame timestamp units. Example: first 1_000 and last 4_200 give 3_200. Returns 0
        // before any frame is read.
        return _lastAudioTimestamp - _firstTimestamp;
    }

    @Override
    public State getState() {
        return _playAudioState;
    }

    @Override
    public void pause() {
        if (!_isPlaying) {
            Log.w(LOG_TAG, "pause()::Already paused");
            return;
        }

        // Pausing an uninitialized track would throw. Returning here leaves _isPlaying true.
        if (_audioTrack.getState() != AudioTrack.STATE_INITIALIZED) {
            Log.w(LOG_TAG, "pause()::Audio track is NOT initialized");
            return;
        }

        try {
            _audioTrack.pause();
            // Flushing while paused discards PCM that has not played yet, so resume() does not
            // replay stale audio.
            _audioTrack.flush();
            _isPlaying = false;
            Log.d(LOG_TAG, "pause()::Paused");
        } catch (IllegalStateException e) {
            Log.e(LOG_TAG, "pause()::Failure", e);
        }
    }

    @Override
    public void play() {
        // Flags are reset before the thread starts, so an earlier stop() does not end the new loop
        // at once.
        _isEof = false;
        _isStopped = false;
        if (_audioTrack.getState() == AudioTrack.STATE_INITIALIZED) {
            _audioTrack.play();
        } else {
            Log.w(LOG_TAG, "play()::Audio track is NOT initialized = " + _audioTrack.getState());
        }

        // Runs the main routine in a new thread to avoid blocking anything else
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Set inside the thread, so until the thread runs, pause() treats the player as
                // already paused.
                _isPlaying = true;

                // Waits until there are enough frames available in the buffer
                while (_audioDecoder != null && !_audioFrameBuffer.hasEnoughFrames()) {
                    if (_isStopped) {
                        Log.w(LOG_TAG, "play()::Stopped; aborting routine...");
                        return;
                    }
                    Log.w(LOG_TAG, "play()::Waiting for frames...");
                    ThreadUtils.sleep(DELAY_WAITING_FOR_FRAMES);
                }

                // Flushes decoder before starting the routine
                if (_audioDecoder != null) {
                    // The decoder is flushed only after buffering finishes, so the first buffered
                    // frame starts from a clean decoder state.
                    _audioDecoder.flush();
                    Log.d(LOG_TAG, "play()::Flushed decoder");
                } else {
                    Log.w(LOG_TAG, "play()::Decoder is NULL");
                }

                // Main routine
                while (!_isStopped) {

                    // If paused, skip this iteration
                    if (!_isPlaying) {
                        Log.w(LOG_TAG, "play()::Paused...");
                        ThreadUtils.sleep(DELAY_WAITING_FOR_FRAMES);
                        continue;
                    }

                    try {
                        if (_audioDecoder == null) {
                            Log.e(LOG_TAG, "play()::Decoder is NULL; aborting routine...");
                            return;
                        }

                        // Decoder shouldn't be in the error state
                        if (_audioDecoder.getState() == CustomCodec.State.Error) {
                            Log.e(LOG_TAG, "play()::Decoder state is ERROR; aborting routine...");
                            return;
                        }

                        // Gets the next frame from the buffer
                        Frame audioFrame = _audioFrameBuffer.getNext();

                        // Recorded before the mute check in decodeAndPlayAudio().
                        _lastAudioTimestamp = audioFrame.getTimestamp();

                        // Stores the first frame's timestamp so that we'll know the "play time" i.e. play progress
                        if (!_hasFirstTimestamp) {
                            _hasFirstTimestamp = true;
                            _firstTimestamp = _lastAudioTimestamp;
                            Log.d(LOG_TAG, "play()::New first timestamp = " + _firstTimestamp);
                        }

                        // Decodes audio frame and plays it immediately
                        decodeAndPlayAudio(audioFrame.getData());

                    } catch (MobileSdkError e) {
                        // "No frame available" is recognised by comparing the message text. Any
                        // other MobileSdkError ends the loop.
                        if (e.getDetailMessage().equals(CameraStreamError.NO_FRAME_AVAILABLE_ERROR.getDescription())) {
                            // Finishes process if end of stream has been reached; otherwise waits
                            // until the next frame becomes available
                            if (_isEof) {
                                Log.w(LOG_TAG, "play()::End of stream; aborting routine...");
                                return;
                            } else {
                                Log.w(LOG_TAG, "play()::Waiting for frames...");
                                ThreadUtils.sleep(DELAY_WAITING_FOR_FRAMES);
                                continue;
                            }
                        }

                        // Aborts the routine if any other error is thrown
                        Log.e(LOG_TAG, "play()::Failure; aborting routine...", e);
                        return;
                    }
                }

                Log.d(LOG_TAG, "play()::Stopped");
            }
        }, getClass().getName() + " Thread").start();
    }

    @Override
    public void release() {
        // Stops track first, if it was initialized, and then immediately flush and release it
        if (_audioTrack.getState() == AudioTrack.STATE_INITIALIZED) {
            try {
                _audioTrack.stop();
            } catch (IllegalStateException e) {
                Log.e(LOG_TAG, "release()::Failed to stop audio track", e);
            }
        }
        _audioTrack.flush();
        _audioTrack.release();
    }

    @Override
    public void resume() {
        if (_isPlaying) {
            Log.w(LOG_TAG, "resume()::Already playing");
            return;
        }

        try {
            _audioTrack.play();
            _isPlaying = true;
            Log.d(LOG_TAG, "resume()::Resumed");
        } catch (IllegalStateException e) {
            Log.e(LOG_TAG, "resume()::Failure", e);
        }
    }

    @Override
    public synchronized void setState(State playAudioState) {
        Log.v(LOG_TAG, String.format("setState: %s", playAudioState));
        // Leaving mute adds the elapsed muted time. Entering mute records the start. Mute followed
        // by Mute keeps the original start.
        if (_playAudioState == State.Mute && playAudioState != State.Mute) {
            Log.v(LOG_TAG, String.format("Muting..."));
            mMuteTime += (System.currentTimeMillis() - mMuteStart);
        }
        if (playAudioState == State.Mute && _playAudioState != State.Mute) {
            mMuteStart = System.currentTimeMillis();
        }
        this._playAudioState = playAudioState;
    }

    @Override
    public void stop() {
        // Set first so the playback loop exits at its next check. A stop failure on an
        // uninitialized track is only logged.
        _isStopped = true;

        // Stops and flushes the audio track
        try {
            _audioTrack.stop();
            _audioTrack.flush();
        } catch (IllegalStateException e) {
            Log.e(LOG_TAG, "stop():: Failure as audioTrack is not initialized...", e);
        }
    }

    @Override
    public void synchronize(long durationMs) {
        Log.d(LOG_TAG, "About to sync (ms) = " + durationMs);
        // The loop idles while _isPlaying is false. The caller's thread sleeps for durationMs, and
        // playback resumes afterwards, if it was playing before, even if pause() failed.
        boolean wasPlaying = _isPlaying;
        _isPlaying = false;
        try {
            _audioTrack.pause();
            ThreadUtils.sleep(durationMs);
            if (wasPlaying) {
                _audioTrack.play();
            }
        } catch (IllegalStateException e) {
            Log.e(LOG_TAG, "synchronize()::Failure", e);
        }
        _isPlaying = wasPlaying;
    }


}
