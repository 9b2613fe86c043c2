/*
 * Runs playback of one media stream. A StreamerRunnable pulls frames on its own thread and calls
 * back into this object. Frames are pushed into frame holders that subclasses create, while
 * decoders, players and a synchronization handler are set up around them. Audio is set up lazily
 * from the first audio frame received. Video setup is driven by startVideoDecoder and
 * initVideoPlayer. The synchronization handler starts only once both _isAudioReady and
 * _isVideoReady are true. play, pause, resume, stop and release switch the shared _isPlaying and
 * _isTerminated flags, which the streamer callbacks and helper threads check before acting.
 */
package com.zenvalin.mobile_sdk.media_client;

import android.view.Surface;

import com.zenvalin.mobile_sdk.camera_core.error.MobileSdkError;
import com.zenvalin.mobile_sdk.camera_core.error.MobileSdkErrorFactory;
import com.zenvalin.mobile_sdk.camera_core.util.Log;
import com.zenvalin.mobile_sdk.media_client.frame.AudioFrame;
import com.zenvalin.mobile_sdk.media_client.frame.H264Frame;
import com.zenvalin.mobile_sdk.media_client.frame.VideoFrame;
import com.zenvalin.mobile_sdk.media_client.frame.VideoMode;
import com.zenvalin.mobile_sdk.media_client.media.StreamerRunnable;
import com.zenvalin.mobile_sdk.media_client.media.audio.AudioDecoder;
import com.zenvalin.mobile_sdk.media_client.media.audio.AudioFormatInfo;
import com.zenvalin.mobile_sdk.media_client.media.frame.IFrameHolder;
import com.zenvalin.mobile_sdk.media_client.media.player.AudioPlayer;
import com.zenvalin.mobile_sdk.media_client.media.player.PlaybackState;
import com.zenvalin.mobile_sdk.media_client.media.player.SynchronizationHandler;
import com.zenvalin.mobile_sdk.media_client.media.player.VideoPlayer;
import com.zenvalin.mobile_sdk.media_client.media.player.live.LiveAudioPlayer;
import com.zenvalin.mobile_sdk.media_client.media.player.sync.PlaybackSynchronizationHandler;
import com.zenvalin.mobile_sdk.media_client.media.video.EfficientVideoFrame;
import com.zenvalin.mobile_sdk.media_client.media.video.VideoDecoder;
import com.zenvalin.mobile_sdk.media_client.media.video.VideoFormatInfo;
import com.zenvalin.mobile_sdk.media_client.media.video.h264.H264VideoFormatInfo;
import com.zenvalin.mobile_sdk.media_client.media.video.mpeg4.Mpeg4VideoFormatInfo;
import com.zenvalin.mobile_sdk.media_client.util.concurrent.ThreadUtils;

import androidx.annotation.NonNull;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class AbstractMediaClient implements MediaClient, StreamerRunnable.FrameListener {

    private static final String TAG = "V3_AbstractMediaClient";

    /**
     * Null until the subclass init methods create the holders; pushVideoFrameToBuffer and
     * pushAudioFrameToBuffer assume they exist.
     */
    protected volatile IFrameHolder<VideoFrame, EfficientVideoFrame> _videoQueue;
    protected volatile IFrameHolder<AudioFrame, AudioFrame> _audioQueue;
    protected volatile VideoPlayer _videoPlayer;
    protected volatile AudioPlayer _audioPlayer;
    protected volatile StreamerRunnable mStreamerRunnable;
    protected volatile VideoDecoder _videoDecoder = null;
    protected final StreamListener _streamListener;

    /**
     * These lists grow with every SPS and PPS frame seen. Each later H264VideoFormatInfo is built
     * from all frames collected so far.
     */
    private List<H264Frame> _spsFrames = new ArrayList<>();
    private List<H264Frame> _ppsFrames = new ArrayList<>();

    protected VideoFormatInfo mVideoFormatInfo;
    private volatile Thread _pullVideoAudioThread;
    protected volatile AudioDecoder _audioDecoder = null;
    private volatile SynchronizationHandler _synchronizationHandler;
    /**
     * Only changed through setPlaybackState, which also notifies the listener.
     */
    private volatile PlaybackState _playbackState = PlaybackState.Off;
    protected volatile boolean _isVideoReady = false;
    protected volatile boolean _isAudioReady = false;
    /**
     * Once set by release, this stops startAudioPlayer and the live-audio wait thread from
     * starting playback.
     */
    protected volatile boolean _isTerminated = false;
    /**
     * Gates incoming audio frames: set by play and resume, cleared by pause and stop.
     */
    private final AtomicBoolean _isPlaying = new AtomicBoolean();

    private volatile Surface _surface;
    private StreamController _streamController;

    public AbstractMediaClient(StreamController streamController, Surface surface, StreamListener eventListener) {
        _streamListener = eventListener;
        _surface = surface;
        // The streamer thread is only created here; play() starts it.
        initStreamDependentComponents(streamController);
    }

    public void clearBuffers() {
        if (_videoQueue != null) {
            _videoQueue.clear();
        }
        if (_audioQueue != null) {
            _audioQueue.clear();
        }
    }

    public void flushDecoders() {
        flushVideoDecoder();
        flushAudioDecoder();
    }

    private void flushAudioDecoder() {
        if (_audioDecoder != null) {
            _audioDecoder.flush();
        }
    }

    private void flushVideoDecoder() {
        if (_videoDecoder != null) {
            _videoDecoder.flush();
        }
    }

    public PlaybackState getPlaybackState() {
        return _playbackState;
    }

    /**
     * Steps run in order: first the decoder, then the subclass player for the format, then the
     * ready flag. The sync handler is set up next, though it only starts if video is also ready,
     * and playback begins last. On a null format or a decoder MobileSdkError, _isAudioReady stays
     * false, so the next audio frame tries the whole setup again.
     */
    private void initAudioPlayer() {
        AudioFormatInfo audioFormat = _streamController.getAudioFormatInfo();
        if (audioFormat == null) {
            Log.e(TAG, "initAudioPlayer()::Audio format info is NULL");
            return;
        }

        try {
            startAudioDecoder(audioFormat);
            startAudioPlayer(audioFormat);
            _isAudioReady = true;
            startSynchronizationHandler();
            startAudioPlayer();
        } catch (MobileSdkError e) {
            Log.e(TAG, "Couldn't initialize audio components: ", e);
        }
    }

    private void initStreamDependentComponents(StreamController streamController) {
        _streamController = streamController;

        mStreamerRunnable = new StreamerRunnable(streamController, _streamListener);
        mStreamerRunnable.addFrameListener(this);
        _pullVideoAudioThread = new Thread(mStreamerRunnable);
    }

    public abstract void initAudioFrameHolder();

    public abstract void initVideoFrameHolder();

    /**
     * Stopping the old player and flushing the decoder first means the new player starts with no
     * output left from the previous one. The sync handler is then rebuilt so it holds the new
     * player.
     */
    public synchronized void initVideoPlayer() {
        stopVideoPlayer();
        flushVideoDecoder();
        //Init new Player and start Synchronisation Handler
        startVideoPlayer();

        startSynchronizationHandler();
        Log.v(TAG, "initVideoPlayer()::Video routine started");
    }

    @Override
    public void muteAudio(boolean mute) {
        if (_audioPlayer != null) {
            Log.d(TAG, "muteAudio()::Mute = " + mute);
            _audioPlayer.setState(mute ? AudioPlayer.State.Mute : AudioPlayer.State.On);
        } else {
            Log.e(TAG, "muteAudio()::Audio player is NULL");
        }
    }

    /**
     * Called as the registered frame listener for every audio frame. Frames that arrive while not
     * playing are dropped rather than buffered.
     */
    @Override
    public void onAudioFrameReceived(AudioFrame frame) {

        // Ignore frames when pause
        if(!_isPlaying.get()) {
            Log.w(TAG, "onAudioFrameReceived()::Ignoring frame because paused");
            return;
        }

        if (frame == null) {
            Log.w(TAG, "onAudioFrameReceived()::Frame is NULL");
            return;
        }

        // The holder must exist before pushAudioFrameToBuffer, which dereferences it without a
        // check.
        if (_audioQueue == null) {
            initAudioFrameHolder();
            Log.d(TAG, "onAudioFrameReceived()::Initialized frame queue");
        }

        if (!_isAudioReady) {
            initAudioPlayer();
            Log.d(TAG, "onAudioFrameReceived()::Initialized audio player");
        }

        pushAudioFrameToBuffer(frame);

        // Restarts a handler that pause or stop halted, once audio is flowing again.
        if ((_synchronizationHandler != null) && !_synchronizationHandler.isWorking()) {
            _synchronizationHandler.start();
            Log.d(TAG, "onAudioFrameReceived()::Started sync handler");
        }
    }

    @Override
    public void onIntervalReady(long startTimeMs, long endTimeMs) {
        _streamListener.onIntervalReady(startTimeMs, endTimeMs);
    }

    @Override
    public void pause() {
        _isPlaying.set(false);
        stopSynchronizationHandler();
        if (_videoPlayer != null) {
            _videoPlayer.pause();
            Log.d(TAG, "pause()::Video player paused");
        }

        if (_audioPlayer != null) {
            _audioPlayer.pause();
            Log.d(TAG, "pause()::Audio player paused");
        }
    }

    @Override
    public void play() {
        // The streamer thread is started once; after that (also once it has read the whole
        // stream and ended) play resumes the players.
        if (_pullVideoAudioThread.getState() != Thread.State.NEW) {
            //The streamer has already been initialized
            if (!_isPlaying.get()) {
                //Playback has already been paused
                resume();
            } else {
                Log.w(TAG, "play()::Already playing");
            }
            return;
        }
        // Set before the thread starts so the first audio frames are not dropped by the pause
        // gate.
        _isPlaying.set(true);
        Log.d(TAG, "play()::About to start playing routine");

        _pullVideoAudioThread.start();
    }

    /**
     * For H264, SPS and PPS units are collected. Once at least one of each is present, the format
     * info is rebuilt on every H264 frame passed in. For example, an SPS alone builds nothing, and
     * the following PPS builds it. MPEG4 takes the frame's own width and height. Other modes leave
     * mVideoFormatInfo unchanged.
     */
    public void processWidthAndHeight(VideoFrame videoFrame) {
        if (videoFrame.getVideoMode().equals(VideoMode.H264)) {
            H264Frame frame = (H264Frame)videoFrame;
            H264Frame.NalUnitType nalUnitType = frame.getNalUnitType();

            if (nalUnitType.equals(H264Frame.NalUnitType.SPS)) {
                Log.d(TAG, "processWidthAndHeight()::SPS NAL Unit");
                _spsFrames.add(frame);
            }

            if (nalUnitType.equals(H264Frame.NalUnitType.PPS)) {
                Log.d(TAG, "processWidthAndHeight()::PPS NAL Unit");
                _ppsFrames.add(frame);
            }

            if ((_spsFrames.size() > 0) && (_ppsFrames.size() > 0)) {
                mVideoFormatInfo = new H264VideoFormatInfo(
                        0,
                        _spsFrames, _ppsFrames);
            }
        } else if (videoFrame.getVideoMode().equals(VideoMode.MPEG4)) {
            mVideoFormatInfo = new Mpeg4VideoFormatInfo(videoFrame.getWidth(), videoFrame.getHeight());
        }
    }

    /**
     * Requires initAudioFrameHolder to have run.
     */
    public void pushAudioFrameToBuffer(@NonNull AudioFrame audioFrame) {
        _audioQueue.push(audioFrame);
    }

    /**
     * Returns false only for a null frame; _videoQueue must already be created by
     * initVideoFrameHolder.
     */
    public boolean pushVideoFrameToBuffer(VideoFrame videoFrame) {
        if (videoFrame == null) {
            Log.w(TAG, "pushVideoFrameToBuffer()::Frame is NULL");
            return false;
        }

        _videoQueue.push(videoFrame);

        return true;
    }

    /**
     * The terminated flag is set first so any pending live-audio start is abandoned. The streamer
     * reference is nulled, so a second release skips closing it. Unlike stop, the frame buffers
     * are not cleared here.
     */
    @Override
    public void release() {
        _isTerminated = true;
        stopPlayers();
        releaseDecoders();
        if (mStreamerRunnable != null) {
            mStreamerRunnable.close();
            mStreamerRunnable = null;

            Log.d(TAG, "stop()::Streamer runnable released");
        }
    }

    private void releaseDecoders() {
        if (_videoDecoder != null) {
            _videoDecoder.flush();
            _videoDecoder.release();
            _videoDecoder = null;
            Log.d(TAG, "releaseDecoders()::Video decoder released");
        }

        if (_audioDecoder != null) {
            _audioDecoder.release();
            _audioDecoder = null;
            Log.d(TAG, "releaseDecoders()::Audio decoder released");
        }

        // Decoder release also halts a running sync handler so it stops driving the players.
        if (_synchronizationHandler != null) {
            if (_synchronizationHandler.isWorking()) {
                _synchronizationHandler.stop();
            }
        }
    }

    /**
     * startSynchronizationHandler creates a fresh handler on its own thread, but only when audio
     * and video are both ready.
     */
    @Override
    public void resume() {
        _isPlaying.set(true);
        if (_videoPlayer != null) {
            _videoPlayer.resume();
            Log.d(TAG, "resume()::Video player resumed");
        }

        if (_audioPlayer != null) {
            _audioPlayer.resume();
            Log.d(TAG, "resume()::Audio player resumed");
        }

        startSynchronizationHandler();
    }

    /**
     * Repeating the current state is ignored, so the listener hears each change once.
     */
    public void setPlaybackState(PlaybackState newState) {
        if (newState != _playbackState) {
            Log.d(TAG, "setPlaybackState()::New state: " + newState.name());
            _playbackState = newState;
            _streamListener.onPlaybackStateChange(newState);
        }
    }

    public void startAudioPlayer() {
        if (_isTerminated) {
            Log.w(TAG, "startAudioPlayer()::Already terminated");
            return;
        }

        // A live audio player is started by a background thread that waits for video; any other
        // player starts right away.
        if (_audioPlayer instanceof LiveAudioPlayer) {
            startLiveAudioPlayer();
        } else {
            _audioPlayer.play();
        }

        Log.d(TAG, "startAudioPlayer()::Audio player started");
    }

    public abstract void startAudioPlayer(@NonNull AudioFormatInfo audioFormatInfo);

    /**
     * Any previous decoder is released before the new one is made. An IllegalStateException from
     * creation or init becomes a MobileSdkError, so initAudioPlayer's catch handles it.
     */
    private void startAudioDecoder(AudioFormatInfo audioFormatInfo) throws MobileSdkError {
        //If another audio decoder is set already.
        if (_audioDecoder != null) {
            _audioDecoder.release();
            _audioDecoder = null;
            Log.d(TAG, "startAudioDecoder()::Released previous one");
        }

        try {
            _audioDecoder = AudioDecoder.getDecoder(audioFormatInfo);
            _audioDecoder.init();
            Log.d(TAG, "startAudioDecoder()::Format = " + audioFormatInfo.toString());
        } catch (IllegalStateException e) {
            Log.e(TAG, "Failed to init Audio decoder", e);
            throw MobileSdkErrorFactory.getErrorByCode(4);
        }
    }

    /**
     * Polls every 50 ms while the video player exists, reports zero play time and the client is
     * not terminated. For example, video that takes one second to start costs about 20 polls. If
     * the video player is null the loop ends at once. Audio then plays only if the client is still
     * playing and not terminated.
     */
    private void startLiveAudioPlayer() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                while ((_videoPlayer != null) &&
                        (_videoPlayer.getPlayTime() == 0) &&
                        !_isTerminated) {

                    ThreadUtils.sleep(50);
                }

                if (!_isTerminated && _isPlaying.get()) {
                    _audioPlayer.play();
                }
            }
        }).start();
    }

    /**
     * The handler captures the current video and audio player references. This is why
     * initVideoPlayer, resume and initAudioPlayer call this again after players change. Any
     * earlier handler is stopped so only one runs.
     */
    public void startSynchronizationHandler() {
        if (_isAudioReady && _isVideoReady) {
            if (_synchronizationHandler != null) {
                _synchronizationHandler.stop();
                Log.d(TAG, "startSynchronizationHandler()::Stopped previous sunc handler");
            }

            _synchronizationHandler = new PlaybackSynchronizationHandler(_videoPlayer, _audioPlayer);
            new Thread(_synchronizationHandler, "PlaybackSynchronizationHandler Thread").start();
        }
    }

    /**
     * Any existing decoder is flushed and released before a new one is created for the frame's
     * format. The new decoder gets fixed 1920x1080 dimensions and the surface. If creating or
     * configuring it fails, stop() halts the whole pipeline.
     */
    public synchronized void startVideoDecoder(VideoFrame videoFrame) {
        //If a decoder is set already
        if (_videoDecoder != null) {
            _videoDecoder.flush();
            _videoDecoder.release();
            _videoDecoder = null;
            Log.d(TAG, "startVideoDecoder()::Released previous decoder");
        }

        try {
            _videoDecoder = VideoDecoder.createDecoder(
                    VideoDecoder.VideoFormat.getFromClass(videoFrame),
                    1920, 1080, _surface);

            _videoDecoder.configure(_streamController.getStreamConfig());
            Log.d(TAG, "startVideoDecoder()::Decoder initialized");
        } catch (MobileSdkError | IOException e) {
            Log.e(TAG, "Failed to start Video decoder: " + e.getMessage(), e);
            stop();
        }
    }

    public abstract void startVideoPlayer();

    /**
     * Clearing _isPlaying first makes new audio frames drop. The sync handler stops next so it no
     * longer drives players that are being stopped. Then the players, decoders and buffers are
     * shut down or emptied. The streamer is closed but kept, so its thread is no longer NEW and a
     * later play() goes to resume().
     */
    @Override
    public void stop() {
        _isPlaying.set(false);
        stopSynchronizationHandler();
        pauseAudioPlayer();
        stopPlayers();
        flushDecoders();
        clearBuffers();
        if (mStreamerRunnable != null) {
            mStreamerRunnable.close();
        }
    }

    /**
     * An IllegalStateException from pause is only logged, so stop continues with the remaining
     * steps.
     */
    private void pauseAudioPlayer() {
        if (_audioPlayer != null) {
            try {
                _audioPlayer.pause();
                Log.d(TAG, "pauseAudioPlayer()::Paused");
            } catch (IllegalStateException e) {
                Log.e(TAG, "Failed to pause Audio player: " + e.getMessage());
            }
        }
    }

    private void stopSynchronizationHandler() {
        if (_synchronizationHandler != null) {
            _synchronizationHandler.stop();
            Log.d(TAG, "stopSynchronizationHandler()::Stopped");
        }
    }

    public void stopPlayers() {
        stopVideoPlayer();
        stopAudioPlayer();
    }

    private void stopAudioPlayer() {
        if (_audioPlayer != null) {
            _audioPlayer.stop();
        }
    }

    private void stopVideoPlayer() {
        if (_videoPlayer != null) {
            _videoPlayer.stop();
        }
    }
}
