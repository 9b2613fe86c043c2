/*
 * Holds audio frames in first-in first-out order between a producer that calls push and a consumer
 * that calls getNext. push keeps only frames whose timestamps rise and indexes each kept one by
 * timestamp in _keyFrames, which setTimestamp reads to discard queued frames when seeking. close
 * marks the end of input: getNext still drains what is left, then reports end of stream instead of
 * no frame available.
 */
package com.zenvalin.mobile_sdk.media_client.media.frame;

import com.zenvalin.mobile_sdk.camera_core.error.MobileSdkError;
import com.zenvalin.mobile_sdk.camera_core.error.MobileSdkErrorFactory;
import com.zenvalin.mobile_sdk.media_client.exception.CameraStreamError;
import com.zenvalin.mobile_sdk.media_client.frame.AudioFrame;

import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ConcurrentSkipListMap;

public class AudioFrameBuffer implements IFrameHolder<AudioFrame,AudioFrame> {

    private final Queue<AudioFrame> _frames = new ConcurrentLinkedQueue<AudioFrame>();
    /**
     * Maps each kept frame's timestamp to its queue position at insertion; positions are not
     * updated when frames are polled, and only clear removes entries.
     */
    private final ConcurrentSkipListMap<Long, Integer> _keyFrames = new ConcurrentSkipListMap<Long, Integer>();
    private long _startingTimestamp;
    /**
     * Timestamp of the most recent push, whether that frame was kept or not.
     */
    private volatile long _lastTimestamp;
    private volatile boolean _isClosed = false;

    @Override
    public void clear() {
        _frames.clear();
        _keyFrames.clear();
    }

    public void close() {
        _isClosed = true;
    }

    public int getSize() {
        return _frames.size();
    }
    public long getStartingTimestamp() {
        return _startingTimestamp;
    }
    public boolean hasEnoughFrames() {
        return _frames.size() > 0;
    }
    public boolean isClosed() {
        return _isClosed;
    }

    public synchronized void setTimestamp(long timestamp) {
        if (timestamp > 0) {
            Map.Entry<Long, Integer> keyFrameEntry = _keyFrames.floorEntry(timestamp);
            if(keyFrameEntry != null) {
                // Drops the head while the buffer is open and either input has not reached the
                // target or the head is older than the nearest indexed timestamp at or below it.
                // With frames 100, 200, 300 and target 250, only 100 goes; with target 400,
                // _lastTimestamp 300 is below it and the whole queue is drained.
                while (_frames.peek() != null && (_lastTimestamp < timestamp || keyFrameEntry.getKey() > _frames.peek().getTimestamp()) && !_isClosed) {
                    _frames.poll();
                }
            }
        }
    }

    @Override
    public synchronized AudioFrame getNext() throws MobileSdkError {
        if(_frames.peek() != null) {
            return _frames.poll();
        } else {
            if (_isClosed) {
                throw MobileSdkErrorFactory.getErrorByCode(1, CameraStreamError.END_OF_STREAM.getDescription());
            } else {
                throw MobileSdkErrorFactory.getErrorByCode(1, CameraStreamError.NO_FRAME_AVAILABLE_ERROR.getDescription());
            }
        }
    }

    @Override
    public void push(AudioFrame frame) {
        // Only a zero start is replaced, so a first frame stamped 0 lets the next frame set it.
        if (_startingTimestamp == 0) {
            _startingTimestamp = frame.getTimestamp();
        }
        // A frame is kept if the queue is empty or it is newer than the last push. After 200, a
        // frame at 150 is dropped but still lowers _lastTimestamp, so a following 180 is kept.
        if (_frames.size() == 0 || _lastTimestamp < frame.getTimestamp()) {
            _frames.add(frame);
            _keyFrames.put(frame.getTimestamp(), _frames.size() - 1);
        }
        _lastTimestamp = frame.getTimestamp();
    }

}
