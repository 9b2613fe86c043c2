/*
 * Base for format-specific video frame buffers, one of which the factory picks from a VideoFormat.
 * Subclasses supply push, isBufferReady and prepareDecoder, and the queue, key-frame index and
 * timestamps are protected so they can reach them. The consumer takes frames through getNext,
 * which records each one's timestamp. setTimestamp seeks: it waits until input reaches the target,
 * then, for key-frame-based buffers, drops queued frames older than the nearest key frame at or
 * before the target and stores how many frames lie between that key frame and the target.
 */
package com.zenvalin.mobile_sdk.media_client.media.frame;

import com.zenvalin.mobile_sdk.camera_core.error.MobileSdkError;
import com.zenvalin.mobile_sdk.camera_core.error.MobileSdkErrorFactory;
import com.zenvalin.mobile_sdk.camera_core.util.Log;
import com.zenvalin.mobile_sdk.media_client.exception.CameraStreamError;
import com.zenvalin.mobile_sdk.media_client.frame.VideoFrame;
import com.zenvalin.mobile_sdk.media_client.media.video.EfficientVideoFrame;
import com.zenvalin.mobile_sdk.media_client.media.video.VideoDecoder;
import com.zenvalin.mobile_sdk.media_client.media.video.h264.H264VideoFrameBuffer;
import com.zenvalin.mobile_sdk.media_client.media.video.mjpeg.MjpegVideoFrameBuffer;
import com.zenvalin.mobile_sdk.media_client.media.video.mpeg4.Mpeg4VideoFrameBuffer;
import com.zenvalin.mobile_sdk.media_client.util.concurrent.ThreadUtils;

import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ConcurrentSkipListMap;

public abstract class VideoFrameBuffer<E extends VideoFrame> implements IFrameHolder<E, EfficientVideoFrame> {


    private static final String LOG_TAG = "VideoFrameBuffer";
    /**
     * Wait interval used by setTimestamp, in milliseconds as Object.wait takes it.
     */
    public static final int DELAY_BETWEEN_RETRIES = 100;
    protected final Queue<EfficientVideoFrame> _frames = new ConcurrentLinkedQueue<EfficientVideoFrame>();
    /**
     * Key-frame timestamp to queue index; setTimestamp calls floorEntry on it to find where
     * decoding can restart.
     */
    protected final ConcurrentSkipListMap<Long, Integer> _keyFrames = new ConcurrentSkipListMap<Long, Integer>();
    protected long _startingTimestamp;
    /**
     * Timestamp of the frame most recently handed out by getNext.
     */
    protected volatile long _currentTimestamp;
    protected volatile long _lastTimestamp; // This says up to what time we have frames
    /**
     * Count of frames from the chosen key frame up to the seek target, set by setTimestamp; zero
     * when no alignment took place.
     */
    protected int _numberOfNeededSkips;
    /**
     * When false, setTimestamp only waits and never aligns the queue to a key frame.
     */
    private boolean _isKeyFrameBased = false;
    private volatile boolean _isClosed = false;

    public VideoFrameBuffer(boolean isKeyFrameBased) {
        _isKeyFrameBased = isKeyFrameBased;
    }

    /**
     * Returns a new buffer for the given format; any other value throws error code 2, and a null
     * format makes the switch throw NullPointerException.
     */
    public static VideoFrameBuffer createVideoFrameBuffer(VideoDecoder.VideoFormat videoFormat) throws MobileSdkError {
        switch (videoFormat) {
            case H264:
                return new H264VideoFrameBuffer();
            case MJPEG:
                return new MjpegVideoFrameBuffer();
            case MPEG4:
                return new Mpeg4VideoFrameBuffer();
            default:
                throw MobileSdkErrorFactory.getErrorByCode(2, CameraStreamError.INVALID_VIDEO_FORMAT.getDescription());
        }
    }

    @Override
    public abstract void push(E frame);

    /**
     * Counts frames with start <= timestamp < end, walking from the head and stopping at the first
     * frame at or past the end, so it relies on ascending timestamp order. Frames 0, 40, 80, 120
     * with start 40 and end 100 give 2.
     */
    private int getFramesBetweenTimestamps( long startTimestamp, long endTimestamp) {
        int count = 0;
        for (VideoFrame frame : _frames) {
            if(frame.getTimestamp() < startTimestamp) {
                continue;
            }
            if(frame.getTimestamp() >= endTimestamp) {
                break;
            }
            count++;
        }
        return count;
    }

    @Override
    public void clear() {
        _frames.clear();
        _keyFrames.clear();
    }

    public void close() {
        _isClosed = true;

    }

    public synchronized long getCurrentTimestamp() {
        return _currentTimestamp;
    }

    public long getLastTimestamp() {
        return _lastTimestamp;
    }

    public int getNumberOfNeededSkips() {
        return _numberOfNeededSkips;
    }

    public int getSize() {
        return _frames.size();
    }

    public long getStartingTimestamp() {
        return _startingTimestamp;
    }

    /**
     * Blocks the caller, checking every DELAY_BETWEEN_RETRIES, until frames up to the target have
     * been pushed or the buffer is closed. Closing returns at once and leaves the skip count
     * unchanged. The lock is let go while waiting, so that push can add those frames.
     */
    public synchronized void setTimestamp(long timestamp) {
        Log.d(LOG_TAG, "setTimestamp() called with: timestamp = [" + timestamp + "]");
        // A non-positive target skips both waiting and alignment and only resets the skip count.
        if (timestamp > 0) {
            while (_lastTimestamp < timestamp) {
                if (_isClosed) { // Return quickly if there is no more frame to buffer
                    return;
                }
                try {
                    wait(DELAY_BETWEEN_RETRIES);
                } catch (InterruptedException e) {
                    // Restores the interrupt status; the loop then keeps checking.
                    Thread.currentThread().interrupt();
                }
            }
            if (!_isKeyFrameBased) {
                _numberOfNeededSkips = 0;
                return;
            }
            // With key frames 0 and 40, queued frames 0, 40, 80, 120 and target 100, entry 40 is
            // found, the skip count becomes 2 (frames 40 and 80) and frame 0 is dropped, leaving
            // 40 at the head.
            Map.Entry<Long, Integer> keyFrameEntry = _keyFrames.floorEntry(timestamp);
            if(keyFrameEntry != null) {
                _numberOfNeededSkips = getFramesBetweenTimestamps(keyFrameEntry.getKey(), timestamp);
                while ((_frames.peek() != null && _frames.peek().getTimestamp() < keyFrameEntry.getKey())) {
                    _frames.poll();
                }
            } else {
                // No indexed key frame at or before the target, so nothing is dropped.
                _numberOfNeededSkips = 0;
            }
        } else {
           _numberOfNeededSkips = 0;
        }
    }


    public abstract boolean isBufferReady(long position);

    @Override
    public synchronized EfficientVideoFrame getNext() throws MobileSdkError {
        if (_frames.peek() != null) {
            // Read before polling so getCurrentTimestamp reports the frame just handed out.
            _currentTimestamp = _frames.peek().getTimestamp();
            return _frames.poll();
        } else {
            // Frames left after close are still returned; only an empty closed buffer reports end
            // of stream.
            if(_isClosed) {
                throw MobileSdkErrorFactory.getErrorByCode(1, CameraStreamError.END_OF_STREAM.getDescription());
            } else {
                throw MobileSdkErrorFactory.getErrorByCode(1, CameraStreamError.NO_FRAME_AVAILABLE_ERROR.getDescription());
            }
        }
    }

    public abstract void prepareDecoder(VideoDecoder videoDecoder);

}
