package com.zenvalin.mobile_sdk.media_client.media.player.live;

import com.zenvalin.mobile_sdk.camera_core.error.MobileSdkError;
import com.zenvalin.mobile_sdk.camera_core.util.Log;
import com.zenvalin.mobile_sdk.media_client.MediaClient;
import com.zenvalin.mobile_sdk.media_client.exception.CameraStreamError;
import com.zenvalin.mobile_sdk.media_client.frame.H264Frame;
import com.zenvalin.mobile_sdk.media_client.frame.VideoFrame;
import com.zenvalin.mobile_sdk.media_client.media.frame.IFrameHolder;
import com.zenvalin.mobile_sdk.media_client.media.player.PlaybackListener;
import com.zenvalin.mobile_sdk.media_client.media.player.PlaybackState;
import com.zenvalin.mobile_sdk.media_client.media.player.VideoPlayer;
import com.zenvalin.mobile_sdk.media_client.media.video.EfficientVideoFrame;
import com.zenvalin.mobile_sdk.media_client.media.video.VideoDecoder;
import com.zenvalin.mobile_sdk.media_client.util.concurrent.ThreadUtils;

import androidx.annotation.NonNull;

import java.util.NoSuchElementException;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Feeds frames to the decoder and paces them to their stream timestamps against the wall clock on
 * one max-priority thread.
 */
public class LiveVideoPlayer implements VideoPlayer {
    private static final String LOG_TAG = "LiveVideoPlayer";

    /**
     * All in milliseconds. Stream timestamps are mixed with System.currentTimeMillis(), so they
     * are treated as milliseconds too.
     */
    private static final int DELAY_WHEN_PAUSED = 100;
    private static final int MAX_SLEEP_TIME = 500;
    private static final int MINIMUM_CORRECTION_NEEDED = 200;

    private long _displayedAt;
    private long _currentTime;
    private long _timeElapsed;
    private volatile long _timePlayed;
    private long _wait;
    private long _duration;
    private long _lastDuration;
    private long _extraWait;

    private long _startActualTime = 0;
    private long _startTimestamp = 0;
    private long _correction = 0;
    private long _currentTimestamp;
    private long _lastFrame = 0;
    private long _lastDisplayed = 0;

    private final AtomicBoolean _stopCalled = new AtomicBoolean();
    /**
     * Starts true, so play() renders immediately without a resume().
     */
    private final AtomicBoolean _isPlaying = new AtomicBoolean(true);

    private final Queue<EfficientVideoFrame> _renderQueue;

    private final PlaybackListener _listener;

    private final IFrameHolder<VideoFrame, EfficientVideoFrame> _videoFramesQueue;

    private MediaClient.StreamListener _streamListener;

    private volatile VideoDecoder _decoder;
    private ExecutorService _playExecutor;

    private int _numberOfWaitings;

    public LiveVideoPlayer(
        VideoDecoder decoder,
        IFrameHolder<VideoFrame, EfficientVideoFrame> videoFramesQueue,
        PlaybackListener listener,
        MediaClient.StreamListener streamListener)
    {
        _videoFramesQueue = videoFramesQueue;
        _decoder = decoder;
        _renderQueue = new ConcurrentLinkedQueue<>();
        _listener = listener;
        _streamListener = streamListener;

        _playExecutor = Executors.newSingleThreadExecutor(new ThreadFactory() {
            @Override
            public Thread newThread(@NonNull Runnable target) {
                return getTopPriorityThread(target);
            }
        });
    }

    /**
     * handles video frame decoding; the frame is passed directly to the decoder
     * @param frame frame to be decoded
     * @return decoding result
     */
    private int decode(EfficientVideoFrame frame) {
        return directDecode(frame);
    }

    private int directDecode(EfficientVideoFrame frame) {
        return _decoder.decode(frame.getData());
    }

    /**
     * The loop ends on END_OF_STREAM, on stop(), or on IllegalStateException after reporting
     * Error. Other MobileSdkErrors are logged and the loop keeps reading.
     */
    private void doRenderRoutine() {
        if (_decoder == null) {
            return;
        }

        if (_listener != null) {
            sendStateToListener(PlaybackState.Buffering);
        }

        EfficientVideoFrame decodedFrame = null;
        boolean endOfStream = false;
        // A fixed 500 ms pause happens before the first frame is pulled.
        executeSamsungWorkaround();

        while (!(endOfStream || _stopCalled.get())) {
            try {
                if (!_isPlaying.get()) {
                    ThreadUtils.sleep(DELAY_WHEN_PAUSED);
                    continue;
                }
                decodedFrame = _videoFramesQueue.getNext();
                renderVideoFrame(decodedFrame);
            } catch(MobileSdkError e) {
                String reason = e.getDetailMessage();
                Log.e(LOG_TAG, "run()::Reason=" + reason, e);
                // End of stream is recognised only by matching the error's description text.
                if (reason.equals(CameraStreamError.END_OF_STREAM.getDescription())) {
                    endOfStream = true;
                }
            } catch (IllegalStateException e) {
                Log.e(LOG_TAG, "run: ILLEGALSTATEEXCEPTION",e);
                sendStateToListener(PlaybackState.Error);
                break;
            }
        }
    }

    private void executeSamsungWorkaround() {
        ThreadUtils.sleep(500);
    }

    @NonNull
    private Thread getTopPriorityThread(Runnable target) {
        Thread playbackThread = new Thread(target);
        playbackThread.setPriority(Thread.MAX_PRIORITY);
        return playbackThread;
    }

    /**
     * only pictures are valid frames: H.264 IDR and Non-IDR slices, and every JPEG / MPEG-4 frame (no NAL type)
     *
     * @param frame frame to be validated
     * @return validation result
     */
    private boolean isFrameValid(EfficientVideoFrame frame) {
        return frame != null
                && (frame.getType() == null || frame.getType() == H264Frame.NalUnitType.IDR_SLICE
                || frame.getType() == H264Frame.NalUnitType.NON_IDR_SLICE);
    }

    /**
     * do the procedure for handling a frame that has not been rendered due to
     * streaming delay; it will only send a <b>Buffering</b> state to listener
     * if buffering limit (<b>3</b>) is already exceeded
     */
    private void onVideoFrameBuffered() {
        // Buffering is reported only from the fourth consecutive failed decode onward. Any
        // successful decode resets the count.
        if (++_numberOfWaitings > 3) {
            sendStateToListener(PlaybackState.Buffering);
        }
    }

    /**
     * Paces the head of the render queue. The wait is (timePlayed + correction) - timeElapsed. For
     * example, a frame 1000 ms into the stream, 900 ms of wall time and no correction gives a 100
     * ms sleep.
     */
    private void onVideoFrameRendered() {

        sendPlayingStateToListener();
        _numberOfWaitings = 0;
        /* get timestamp of video frame */
        _currentTimestamp = peekRenderQueueTimestamp();

        /* first frame, set the start time */
        if (_startTimestamp == 0) {
            _startTimestamp = _currentTimestamp;
            _startActualTime = System.currentTimeMillis();
        }

        _duration = 0;

        /* not a starting frame */
        if (_lastFrame != 0) {
            _duration = _currentTimestamp - _lastFrame;
        }

        /* current wall-clock time */
        _currentTime = System.currentTimeMillis();
        /* time passed in reality */
        _timeElapsed = _currentTime - _startActualTime;
        /* time passed in stream */
        _timePlayed = _currentTimestamp - _startTimestamp;

        _wait = (_timePlayed + _correction) - _timeElapsed;

        _displayedAt = _currentTime + Math.max(0, _wait);

        // If frames are 40 ms apart in the stream but this one would show only 30 ms after the
        // previous display, extraWait is 10. The correction then grows by 10 and the wait becomes
        // at least 10.
        _lastDuration = _displayedAt - _lastDisplayed;

        _extraWait = _duration - _lastDuration;

        if (_extraWait > 4) {
            _correction += _extraWait;

            _wait = Math.max(_extraWait, _wait + _extraWait);
        }

        if (_wait > 2) {
            // A correction above 200 ms bleeds off 2 ms on each frame that sleeps.
            if (_correction > MINIMUM_CORRECTION_NEEDED) {
                _wait -= 2;
                _correction -= 2;
            }

            sleepBetweenFrames(_wait);
        }
        _lastDisplayed = System.currentTimeMillis();
        _lastFrame = _currentTimestamp;
        // Removes the frame just timed, so the next call peeks the following one.
        _renderQueue.poll();
    }

    /**
     * get the first element in render queue without removing it
     * @return first element timestamp or 0 if there's no element
     */
    private long peekRenderQueueTimestamp() {
        try {
            return _renderQueue.element().getTimestamp();
        } catch (NoSuchElementException e) {
            return 0;
        }
    }

    /**
     * render a video frame; it'll add video frame to render queue if it is a <b>valid frame</b>.
     * only if decoding is successful will it call method to <b>onVideoFrameRendered</b> routine
     * otherwise it will call <b>onVideoFrameBuffered</b>
     *
     * @param frame video frame to be rendered
     */
    private void renderVideoFrame(EfficientVideoFrame frame) throws IllegalStateException {
        // Only pictures (see isFrameValid) are queued for timing, but every non-null frame is still
        // passed to the decoder.
        if (isFrameValid(frame)) {
            _renderQueue.add(frame);
        }

        if (frame != null) {
            int index = decode(frame);
            // A negative decoder result counts as a buffered frame, not an error.
            if (index >= 0) {
                onVideoFrameRendered();
            } else {
                onVideoFrameBuffered();
            }
        }
    }

    private void sendPlayingStateToListener() {
        if (_isPlaying.get()) {
            sendStateToListener(PlaybackState.Playing);
        }
    }

    private void sendStateToListener(PlaybackState status) {
        if (_listener != null) {
            _listener.onStateChange(status);
        }
    }

    private void sleepBetweenFrames(long sleepTime) {
        // Waits of 500 ms or more are skipped entirely rather than capped.
        if (sleepTime > 0 && sleepTime < MAX_SLEEP_TIME) {
            ThreadUtils.sleep(sleepTime);
        }
    }

    @Override
    public long getPlayTime() {
        // Stream time of the last rendered frame relative to the first one.
        return _timePlayed;
    }

    /**
     * implements the method but will do nothing
     * @param startTime start time of video playback
     */
    @Override
    public void synchronize(long startTime) {

    }

    @Override
    public void pause() {
        // The render loop stays alive and rechecks every 100 ms until resume().
        sendStateToListener(PlaybackState.Paused);
        _isPlaying.set(false);
        Log.v(LOG_TAG, "pause: video player is paused");
    }

    @Override
    public void play() {
        // Each call queues another render routine, and the single thread runs them one after
        // another.
        _isPlaying.set(true);
        try {
            _playExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    doRenderRoutine();
                }
            });
        } catch (RejectedExecutionException e) {
            Log.v(LOG_TAG, "play: video player is already stopped");
        }
    }

    @Override
    public void resume() {
        _isPlaying.set(true);
    }

    @Override
    public void stop() {
        // This flag is never cleared and the executor is shut down, so no routine renders after
        // this.
        _stopCalled.set(true);
        _playExecutor.shutdown();
        Log.v(LOG_TAG, "stop: video player is stopped");
    }
}
