/*
 * Plays live audio by taking encoded frames from a frame holder, decoding them and writing the PCM
 * output to a streaming AudioTrack on one max-priority executor thread. The constructor builds the
 * track from the format's sample rate and channel count and initializes the decoder. play() starts
 * the track and queues the read loop. The loop runs until stop() sets the stopped flag and idles
 * while pause() has cleared the playing flag, which resume() sets again. release() frees the track
 * and shuts down the executor, after which it accepts no new loop.
 */
package com.zenvalin.mobile_sdk.media_client.media.player.live;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import com.zenvalin.mobile_sdk.camera_core.error.MobileSdkError;
import com.zenvalin.mobile_sdk.camera_core.util.Log;
import com.zenvalin.mobile_sdk.media_client.MediaClient;
import com.zenvalin.mobile_sdk.media_client.frame.AudioFrame;
import com.zenvalin.mobile_sdk.media_client.media.audio.AudioDecoder;
import com.zenvalin.mobile_sdk.media_client.media.audio.AudioFormatInfo;
import com.zenvalin.mobile_sdk.media_client.media.frame.IFrameHolder;
import com.zenvalin.mobile_sdk.media_client.media.player.AudioPlayer;
import com.zenvalin.mobile_sdk.media_client.util.concurrent.ThreadUtils;

import androidx.annotation.NonNull;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class LiveAudioPlayer implements AudioPlayer {
    private static final String LOG_TAG = "LiveAudioPlayer";
    private volatile IFrameHolder<AudioFrame, AudioFrame> _audioFrames;
    private AudioFormatInfo _audioFormatInfo;
    private AudioTrack _audioTrack;
    private AudioDecoder _audioDecoder;
    private volatile boolean _isPlaying;
    private volatile boolean _isStopped;
    private volatile State _playAudioState;
    private MediaClient.StreamListener _streamListener;

    /**
     * The executor has one thread, so a loop queued by a second play() only starts after the
     * running loop returns.
     */
    private final ExecutorService _executor = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(@NonNull Runnable target) {
            return getTopPriorityThread(target);
        }
    });

    public LiveAudioPlayer(
        IFrameHolder<AudioFrame, AudioFrame> audioFrames,
        AudioFormatInfo audioFormatInfo,
        AudioDecoder audioDecoder,
        MediaClient.StreamListener listener)
    {
        _audioFrames = audioFrames;
        _audioFormatInfo = audioFormatInfo;
        _audioDecoder = audioDecoder;
        _streamListener = listener;

        // Any channel count other than 1 maps to stereo, so both 2 and 6 give CHANNEL_OUT_STEREO.
        int channelConfig = audioFormatInfo.getChannels() == 1 ? AudioFormat.CHANNEL_OUT_MONO : AudioFormat.CHANNEL_OUT_STEREO;
        // MODE_STREAM means PCM is pushed with write() as it is decoded, into a buffer of the
        // minimum size the platform reports for this rate, channel layout and 16-bit encoding.
        _audioTrack = new AudioTrack(
            AudioManager.STREAM_MUSIC,
            audioFormatInfo.getSampleRate(),
            channelConfig,
            AudioFormat.ENCODING_PCM_16BIT,
            AudioTrack.getMinBufferSize(audioFormatInfo.getSampleRate(), channelConfig, AudioFormat.ENCODING_PCM_16BIT),
            AudioTrack.MODE_STREAM);
        // With a null decoder the player is still built, but decodeAndPlayAudio drops every frame;
        // an init failure is only logged.
        if (_audioDecoder != null) {
            try {
                _audioDecoder.init();
            } catch (MobileSdkError mobileSdkError) {
                Log.e(LOG_TAG, "Failed to init decoder", mobileSdkError);
            }
        }
    }

    private void decodeAndPlayAudio(byte[] receivedAudioFrame, long correctedTimestamp) {
        if (_audioDecoder == null) {
            return;
        }
        try {
            byte[] decoderFrame = _audioDecoder.offer(receivedAudioFrame);
            // A zero-length decoder result writes nothing to the track.
            if (decoderFrame.length > 0) {
                // In the Mute state frames are still fed to the decoder, and only the write to the
                // track is skipped.
                if (_playAudioState != State.Mute) {
                    _audioTrack.write(decoderFrame, 0, decoderFrame.length);
                }
            }
        } catch (IllegalStateException | MobileSdkError e) {
            Log.e(LOG_TAG, "decodeAndPlayAudio()::Failure; aborting routine...", e);
            // stop() only raises the flag, so the loop in playAudio ends at its next check and the
            // track stays allocated.
            stop();
        }
    }

    @NonNull
    private Thread getTopPriorityThread(Runnable target) {
        Thread playbackThread = new Thread(target);
        playbackThread.setPriority(Thread.MAX_PRIORITY);
        return playbackThread;
    }

    private void playAudio() {
        _isPlaying = true;
        if (_audioTrack.getState() == AudioTrack.STATE_INITIALIZED) {
            _audioTrack.play();
        }
        if (_audioDecoder != null) {
            // The decoder is flushed once per loop start, before the first frame is read.
            _audioDecoder.flush();
            Log.d(LOG_TAG, "play()::Flushed decoder");
        } else {
            Log.w(LOG_TAG, "play()::Decoder is NULL");
        }
        // Both flags are volatile, so stop() and pause() calls made on other threads are seen by
        // this loop.
        while (!_isStopped) {
            if (!_isPlaying) {
                Log.w(LOG_TAG, "play()::Paused...");
                // While paused the loop polls every 50 ms instead of reading frames.
                ThreadUtils.sleep(50);
                continue;
            }
            long timestamp = -1;
            try {
                AudioFrame frame = _audioFrames.getNext();
                // A null frame is skipped and the loop tries again at once.
                if (frame != null) {
                    timestamp = frame.getTimestamp();
                    decodeAndPlayAudio(frame.getData(), timestamp);
                }
            } catch (MobileSdkError e) {
                Log.e(LOG_TAG, "play()::Failure; aborting routine...", e);
                // This exit leaves _isStopped false, so a later play() still queues and runs a new
                // loop.
                return;
            }
        }
        Log.d(LOG_TAG, "play()::Stopped");
    }

    @Override
    public long getPlayTime() {
        float playedMillisTimesRate;
        int sampleRate;
        try {
            // The head position counts frames and is scaled to milliseconds before dividing by the
            // rate, e.g. 96000 frames at 48000 Hz gives 96000000 / 48000 = 2000 ms.
            playedMillisTimesRate = _audioTrack.getPlaybackHeadPosition() * 1000.0F;
            sampleRate = _audioTrack.getSampleRate();
        } catch (IllegalStateException e) {
            Log.e(LOG_TAG, "getPlayTime: ", e);
            // A track in an illegal state reports 0 ms played.
            return 0;
        }
        return (long) (playedMillisTimesRate / sampleRate);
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
        if (_audioTrack.getState() != AudioTrack.STATE_INITIALIZED) {
            Log.w(LOG_TAG, "pause()::Audio track is NOT initialized");
            return;
        }
        try {
            _audioTrack.pause();
            // Flushing after the pause drops buffered, unplayed PCM, so resume() continues with
            // newly decoded audio.
            _audioTrack.flush();
            // The flag is cleared only after the track paused without error; the loop then idles.
            _isPlaying = false;
            Log.d(LOG_TAG, "pause()::Paused");
        } catch (IllegalStateException e) {
            Log.e(LOG_TAG, "pause()::Failure", e);
        }
    }

    @Override
    public void play() {
        // The flag is cleared before the loop is queued, or the new loop would exit on its first
        // check.
        _isStopped = false;
        if (_audioTrack.getState() == AudioTrack.STATE_INITIALIZED) {
            _audioTrack.play();
        } else {
            Log.w(LOG_TAG, "play()::Audio track is NOT initialized = " + _audioTrack.getState());
        }
        // The loop runs on the executor thread, so play() returns at once.
        _executor.execute(new Runnable() {
            @Override
            public void run() {
                playAudio();
            }
        });
    }

    @Override
    public void release() {
        // A failure to stop is logged and release still flushes and frees the track.
        if (_audioTrack.getState() == AudioTrack.STATE_INITIALIZED) {
            try {
                _audioTrack.stop();
                _audioTrack.flush();
            } catch (IllegalStateException e) {
                Log.e(LOG_TAG, "release()::Failed to stop audio track", e);
            }
        }
        _audioTrack.flush();
        _audioTrack.release();
        // Shut down here, not in stop(), because play() may start the loop again after stop().
        _executor.shutdown();
    }

    @Override
    public void resume() {
        if (_isPlaying) {
            Log.w(LOG_TAG, "resume()::Already playing");
            return;
        }
        try {
            // If the track throws, _isPlaying stays false and the loop keeps idling.
            _audioTrack.play();
            _isPlaying = true;
            Log.d(LOG_TAG, "resume()::Resumed");
        } catch (IllegalStateException e) {
            Log.e(LOG_TAG, "resume()::Failure", e);
        }
    }

    /**
     * implements the method but will do nothing
     * @param startTime ignored
     */
    @Override
    public void synchronize(long startTime) {}

    @Override
    public void setState(State state) {
        // The decoding thread reads this state for every frame to decide whether to mute.
        _playAudioState = state;
    }

    /**
     * Stops the audio playback loop
     */
    @Override
    public void stop() {
        _isStopped = true;
    }
}
