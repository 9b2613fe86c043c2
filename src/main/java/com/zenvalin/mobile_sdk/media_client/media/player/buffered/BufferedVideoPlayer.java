/*
 * Plays buffered video by pulling frames from a VideoFrameBuffer, decoding each one and pacing the
 * decodes to match the gaps between frame timestamps. play() starts one background task that waits
 * for the buffer to be ready, prepares the decoder, skips the frames the buffer asks to skip, then
 * runs playFrames() until stopped. The other public methods only change volatile flags that this
 * loop polls: _isStopped ends it and _isPlaying idles it. A render queue holds the frames sent to
 * the decoder, and its head supplies the timestamp reported to the stream listener and used for
 * play time. The task's finally block sends Off to the PlaybackListener when it ends.
 */
package com.zenvalin.mobile_sdk.media_client.media.player.buffered;

import com.zenvalin.mobile_sdk.camera_core.error.MobileSdkError;
import com.zenvalin.mobile_sdk.camera_core.util.Log;
import com.zenvalin.mobile_sdk.media_client.MediaClient;
import com.zenvalin.mobile_sdk.media_client.exception.CameraStreamError;
import com.zenvalin.mobile_sdk.media_client.media.frame.VideoFrameBuffer;
import com.zenvalin.mobile_sdk.media_client.media.player.PlaybackListener;
import com.zenvalin.mobile_sdk.media_client.media.player.PlaybackState;
import com.zenvalin.mobile_sdk.media_client.media.player.VideoPlayer;
import com.zenvalin.mobile_sdk.media_client.media.video.EfficientVideoFrame;
import com.zenvalin.mobile_sdk.media_client.media.video.VideoDecoder;
import com.zenvalin.mobile_sdk.media_client.util.concurrent.ThreadUtils;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Buffered video player class
 */
public class BufferedVideoPlayer implements VideoPlayer {

    private static final String LOG_TAG = "BufferedVideoPlayer";

    public static final int DELAY_WHEN_PAUSED = 100;
    public static final int DELAY_WAITING_FOR_FRAMES = 50;

    /**
     * Volatile and copied into a local before use, so one decode pass works with a single decoder
     * even if the field changes; null ends playFrames() and makes sendToDecoder() return -1.
     */
    private volatile VideoDecoder _videoDecoder;
    private VideoFrameBuffer _videoFrameBuffer;
    private PlaybackListener _listener;
    /**
     * Head of the render queue after the latest successful decode; its timestamp becomes
     * _latestTimestamp.
     */
    private EfficientVideoFrame _nextFrame;
    /**
     * Passed to isBufferReady() on each buffering check.
     */
    private long _startTimeDifference;
    /**
     * First and latest shown frame timestamps; getPlayTime() is their difference, which stays 0
     * until a frame decodes. A first timestamp of 0 counts as unset and is replaced by the next
     * one.
     */
    private long _firstTimestamp;
    private long _latestTimestamp;
    /**
     * Timestamp of the frame last sent to the decoder, updated even when the decode fails; 0 turns
     * pacing off, which is why play() resets it so the first frame is not delayed.
     */
    private long _previousFrameTimestamp = 0;
    /**
     * Created anew by each play() run, so it is null until the background task reaches that step.
     */
    private Queue<EfficientVideoFrame> _renderQueue;
    private MediaClient.StreamListener _streamListener;
    /**
     * Wall-clock millis when the last frame was counted as shown; 0 until then, which also
     * disables pacing.
     */
    private volatile long _lastTimestampOfDisplaying;
    private volatile boolean _isPlaying;
    private volatile boolean _isStopped;
    /**
     * Checked by both the buffering wait and the end-of-stream drain loop; it starts true.
     */
    private volatile boolean _isRunning = true;
    /**
     * Set from the first frame read while it is still 0.
     */
    private volatile long _firstVideoFrameTimestamp;

    /**
     * Constructor
     *
     * @param videoDecoder         video decoder
     * @param videoFrameBuffer     video frame buffer
     * @param listener             listener for playback events
     * @param startTimeDifference  start time difference, used to check whether the buffer is ready
     * @param cameraStreamListener stream listener
     */
    public BufferedVideoPlayer(VideoDecoder videoDecoder, VideoFrameBuffer videoFrameBuffer, PlaybackListener listener, long startTimeDifference, MediaClient.StreamListener cameraStreamListener) {
        _videoDecoder = videoDecoder;
        _videoFrameBuffer = videoFrameBuffer;
        _listener = listener;
        _startTimeDifference = startTimeDifference;
        _streamListener = cameraStreamListener;
        // Starts in the playing state so the loop decodes at once after play() instead of idling.
        _isPlaying = true;
    }

    // Directly decodes and displays a frame
    private int directDecode(byte[] frameData) {
        // Without a queued frame there is no timestamp to report, so nothing is decoded.
        if (_isStopped || _renderQueue.peek() == null) {
            return -1;
        }

        int result = _videoDecoder.decode(frameData);
        Log.v(LOG_TAG, "directDecode()::" + (VideoDecoder.isDecodeSucceeded(result) ? "Success" : "Failed"));

        // Reports the queue head's timestamp; in steady state that is the frame queued before the
        // one just decoded, because the head is removed only after this call returns.
        _streamListener.onVideoFrameReceived(null, _renderQueue.peek().getTimestamp(), 0, 0, 0, 0);

        return result;
    }

    private void playFrames() {
        // Each pass reads one frame, queues it and decodes it; the pacing sleep happens inside
        // sendToDecoder().
        while (!_isStopped) {

            VideoDecoder decoder;
            EfficientVideoFrame videoFrame;

            // If paused, skip this iteration
            if (!_isPlaying) {
                // pause() and synchronize() clear _isPlaying; resume() or the end of synchronize()
                // set it again.
                ThreadUtils.sleep(DELAY_WHEN_PAUSED);
                continue;
            }

            // Main routine
            try {

                decoder = _videoDecoder;
                if (decoder == null) {
                    Log.e(LOG_TAG, "playFrames()::Video decoder is NULL");
                    return;
                }

                videoFrame = _videoFrameBuffer.getNext();

                if (_firstVideoFrameTimestamp == 0) {
                    _firstVideoFrameTimestamp = videoFrame.getTimestamp();
                }

                // Queued before decoding so directDecode() has a head to peek; a frame whose
                // decode fails stays in the queue.
                _renderQueue.add(videoFrame);

                sendToDecoder(videoFrame.getData(), videoFrame.getTimestamp());

            } catch (MobileSdkError e) {
                String err = e.getDetailMessage();
                Log.e(LOG_TAG, "playFrames()::Failed to play frames: " + err, e);
                // At end of stream, null frames are fed to the decoder until a decode fails,
                // draining any pending output, and then the loop is stopped.
                if (err.equals(CameraStreamError.END_OF_STREAM.getDescription())) {
                    int result = 0;
                    while (VideoDecoder.isDecodeSucceeded(result) && _isRunning) {
                        Log.w(LOG_TAG, "playFrames()::Sending NULL frames to emulate EOF");
                        result = sendToDecoder(null, 0);
                    }

                    // Pausing before stopping lets Paused reach the listener, because sendState()
                    // drops every state once _isStopped is set.
                    pause();
                    stop();

                } else {
                    // Any other stream error is treated as an underrun: report Buffering, wait,
                    // and read again.
                    Log.w(LOG_TAG, "playFrames()::Waiting until new frames arrive...");
                    sendState(PlaybackState.Buffering);
                    ThreadUtils.sleep(DELAY_WAITING_FOR_FRAMES);
                }
            }
        }

        sendState(PlaybackState.Off);
    }

    private void sendState(PlaybackState state) {
        // Once stopped, nothing is delivered through here; the Off sent at the end of play() calls
        // the listener directly instead.
        if (_isStopped) {
            return;
        }
        PlaybackListener listener = _listener;
        if (listener == null) {
            return;
        }
        listener.onStateChange(state);
    }

    private int sendToDecoder(byte[] frameData, long currentFrameTimestamp) {
        int result;
        VideoDecoder decoder = _videoDecoder;
        if (decoder == null) {
            return -1;
        }

        result = directDecode(frameData);
        if (VideoDecoder.isDecodeSucceeded(result)) {

            // Changes state back from buffering to playing when frame was decoded
            sendState(PlaybackState.Playing);

            // Sleeps for as long as time between frames
            if (_lastTimestampOfDisplaying > 0 && currentFrameTimestamp > 0 && _previousFrameTimestamp > 0) {
                // Example: timestamps 1000 then 1040 give a 40 ms gap; if 15 ms have passed since
                // the last display, the thread sleeps 25 ms. If decoding took longer than the gap,
                // sleepTime is negative and there is no sleep.
                long timeGapBetweenFrames = currentFrameTimestamp - _previousFrameTimestamp;
                Log.d(LOG_TAG, "sendToDecoder()::Time gap between consecutive frames (ms) = " + timeGapBetweenFrames);
                long timePassedSinceDisplaying = System.currentTimeMillis() - _lastTimestampOfDisplaying;
                Log.d(LOG_TAG, "sendToDecoder()::Time gap between now and latest displayed frame (ms) = " + timePassedSinceDisplaying);
                long sleepTime = timeGapBetweenFrames - timePassedSinceDisplaying;
                if (sleepTime > 0) {
                    ThreadUtils.sleep(sleepTime);
                }
            }

            // Keeps the last frame so the head names the frame now shown; with more than one
            // queued, the oldest is dropped.
            if (_renderQueue.size() > 1) {
                _renderQueue.poll();
            }
            _nextFrame = _renderQueue.peek();
            if (_nextFrame.getData() == null) {
                Log.e(LOG_TAG, "sendToDecoder()::Next frame data is NULL");
                return -1;
            }

            _latestTimestamp = _nextFrame.getTimestamp();
            if (_firstTimestamp == 0) {
                _firstTimestamp = _latestTimestamp;
            }

            _lastTimestampOfDisplaying = System.currentTimeMillis();

            if (_isPlaying) {
                sendState(PlaybackState.Playing);
            }
        }

        // Updated whether or not the decode succeeded, so the next gap is measured from this
        // frame.
        _previousFrameTimestamp = currentFrameTimestamp;

        return result;
    }

    /**
     * Decodes frames without display or pacing. Only successful decodes count toward frameCount.
     * Failures and stream errors retry with the next read. The loop ends early on stop(), or when the
     * stream has ended and the decoder has no more pending output.
     */
    private void skipFrames(int frameCount) {
        while (!_isStopped) {
            if (frameCount <= 0) {
                break;
            }

            try {

                byte[] frameData = _videoFrameBuffer.getNext().getData();
                int result = _videoDecoder.decode(frameData);

                if (VideoDecoder.isDecodeSucceeded(result)) {
                    // In play() the queue is new and empty at this point, so this poll removes
                    // nothing.
                    _renderQueue.poll();
                } else {
                    continue;
                }
            } catch (MobileSdkError e) {
                String err = e.getDetailMessage();
                Log.e(LOG_TAG, "playFrames()::Failed to skip frames: " + err, e);
                if (err.equals(CameraStreamError.END_OF_STREAM.getDescription())) {
                    // A successful null decode means output was still pending and counts as one
                    // skipped frame; a failed one means the decoder is drained.
                    int result = _videoDecoder.decode(null);
                    if (!VideoDecoder.isDecodeSucceeded(result)) {
                        break;
                    }
                } else {
                    continue;
                }
            }

            frameCount--;
        }
    }

    private void waitForEnoughFrames() {
        // Buffering goes to _listener directly, not through sendState(), once per 50 ms wait.
        while (_isRunning && !_isStopped && !_videoFrameBuffer.isBufferReady(_startTimeDifference)) {
            Log.d(LOG_TAG, "waitForEnoughFrames()::Buffering...");
            _listener.onStateChange(PlaybackState.Buffering);
            ThreadUtils.sleep(DELAY_WAITING_FOR_FRAMES);
        }
    }

    @Override
    public long getPlayTime() {
        return _latestTimestamp - _firstTimestamp;
    }

    @Override
    public void pause() {
        // The loop sees this on its next pass and then sleeps DELAY_WHEN_PAUSED per pass; a decode
        // already under way still completes.
        _isPlaying = false;
        sendState(PlaybackState.Paused);
    }

    @Override
    public void play() {

        // A new single-thread executor per call; shutdown() right after lets the one task run to
        // its end, after which the thread exits. Separate calls start separate tasks sharing this
        // object's fields.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                sendState(PlaybackState.Buffering);
                ThreadUtils.sleep(500);
                try {
                    _previousFrameTimestamp = 0;

                    waitForEnoughFrames();

                    // Reinitializes the render queue
                    _renderQueue = new ConcurrentLinkedQueue<>();

                    // Could have been stopped in the meantime...
                    if (_isStopped) {
                        Log.e(LOG_TAG, "play()::Already stopped");
                        return;
                    }

                    Log.d(LOG_TAG, "play()::About to prepare decoder...");
                    _videoFrameBuffer.prepareDecoder(_videoDecoder);
                    Log.d(LOG_TAG, "play()::About to prepare decoder... DONE");

                    // Could have been stopped in the meantime...
                    if (_isStopped) {
                        Log.e(LOG_TAG, "play()::Already stopped");
                        return;
                    }

                    // Number of frames the buffer says should be skipped
                    int skipFrameCount = _videoFrameBuffer.getNumberOfNeededSkips();

                    // Skips frames
                    if (skipFrameCount > 0) {
                        skipFrames(skipFrameCount);
                    }

                    // Could have been stopped in the meantime...
                    if (_isStopped) {
                        Log.e(LOG_TAG, "play()::Already stopped");
                        return;
                    }

                    // Plays frames
                    playFrames();

                } catch (IllegalStateException e) {
                    Log.e(LOG_TAG, "play()::Failed to play: " + e.getMessage(), e);
                } finally {
                    // Runs however the task ends, including the early returns on stop, and
                    // bypasses sendState() so Off arrives even after stop().
                    _listener.onStateChange(PlaybackState.Off);
                }
            }
        });
        executor.shutdown();
    }

    @Override
    public void resume() {
        // Only the flag changes; Playing is sent again after the next successful decode.
        _isPlaying = true;
    }

    @Override
    public void stop() {
        // The flag is polled between frames and between startup steps; nothing shown clears it, so
        // a later play() returns at its first stopped check.
        _isStopped = true;
    }

    @Override
    public void synchronize(long durationMs) {
        // Blocks the caller's thread for durationMs. It then restores playing as it was before,
        // which overrides any pause() made meanwhile.
        boolean wasPlaying = _isPlaying;
        _isPlaying = false;
        ThreadUtils.sleep(durationMs);
        _isPlaying = wasPlaying;
    }
}
