package com.zenvalin.mobile_sdk.media_client.media.video.h264;

import com.zenvalin.mobile_sdk.camera_core.util.Log;
import com.zenvalin.mobile_sdk.media_client.frame.H264Frame;
import com.zenvalin.mobile_sdk.media_client.media.frame.VideoFrameBuffer;
import com.zenvalin.mobile_sdk.media_client.media.video.EfficientVideoFrame;
import com.zenvalin.mobile_sdk.media_client.media.video.VideoDecoder;

import java.util.Vector;

/**
 * Buffers H.264 frames for playback. SPS and PPS are kept apart so they can be fed to the decoder
 * before any picture data.
 */
public class H264VideoFrameBuffer extends VideoFrameBuffer<H264Frame> {

    private static final String LOG_TAG = "H264VideoFrameBuffer";

    private final Vector<EfficientVideoFrame> _spsList;
    private final Vector<EfficientVideoFrame> _ppsList;

    public static final int MINIMUM_FRAMES_BEFORE_START = 5;

    public H264VideoFrameBuffer() {
        super(true);

        _spsList = new Vector<>();
        _ppsList = new Vector<>();
    }

    private Vector<EfficientVideoFrame> getPPS() {
        return _ppsList;
    }

    private int getPpsSize() {
        return _ppsList.size();
    }

    private Vector<EfficientVideoFrame> getSPS() {
        return _spsList;
    }

    private int getSpsSize() {
        return _spsList.size();
    }

    /**
     * With timeDiff 0, more than MINIMUM_FRAMES_BEFORE_START frames are needed, so 6 frames are
     * ready and 5 are not. Otherwise the last pushed timestamp must exceed timeDiff; for example,
     * 3500 > 3000 is ready.
     */
    private boolean hasEnoughFrames(long timeDiff) {
        if (_frames.isEmpty()) {
            Log.d(LOG_TAG, "hasEnoughFrames()::No frames available");
            return false;
        }

        if (timeDiff == 0) {
            Log.d(LOG_TAG, "hasEnoughFrames()::Difference is 0; available frames amount=" + _frames.size());
            return _frames.size() > MINIMUM_FRAMES_BEFORE_START;
        }

        return _lastTimestamp > timeDiff;
    }

    /**
     * Clears the buffer and removes all the stored data.
     */
    @Override
    public void clear() {
        super.clear();
        _spsList.clear();
        _ppsList.clear();
    }

    /**
     * Checks buffer is ready.
     *
     * @param timeDiff timestamp the last pushed frame has to exceed; 0 to check the frame count instead
     * @return buffer is ready
     */
    @Override
    public boolean isBufferReady(long timeDiff) {
        // At least one SPS and one PPS are also required, since the decoder cannot start without
        // them.
        return getSpsSize() > 0 && getPpsSize() > 0 && hasEnoughFrames(timeDiff);
    }

    /**
     * Prepares Decoder to run. Gives SPS and PPS for decoder with right order.
     *
     * @param decoder Decoder for H264
     */
    @Override
    public void prepareDecoder(VideoDecoder decoder) {
        if (decoder == null) {
            return;
        }

        // All SPS go in before all PPS, each in arrival order. Decode results are ignored.
        synchronized (this) {
            for (EfficientVideoFrame frame: getSPS()) {
                decoder.decode(frame.getData());
            }
            for (EfficientVideoFrame frame: getPPS()) {
                decoder.decode(frame.getData());
            }
        }
    }

    /**
     * Add frame to buffer.
     *
     * @param frame H264Frame to add to buffer
     */
    @Override
    public synchronized void push(H264Frame frame) {
        long timestamp = frame.getTimestamp();
        H264Frame.NalUnitType type = frame.getNalUnitType();

        // A timestamp of 0 counts as unset, so a first frame at 0 leaves the next nonzero
        // timestamp as the start.
        if (_startingTimestamp == 0) {
            _startingTimestamp = timestamp;
            Log.d(LOG_TAG, "push: First timestamp:" + _startingTimestamp);
        }

        if (type == H264Frame.NalUnitType.SPS) {
            _spsList.add(new EfficientVideoFrame(frame)); // We need sps and pps at start
        } else if (type == H264Frame.NalUnitType.PPS) {
            _ppsList.add(new EfficientVideoFrame(frame));
        } else {
            // A picture frame is kept only if the buffer is empty or its timestamp is newer than
            // the last pushed picture frame. Duplicates and older frames
            // are dropped.
            if (_frames.size() == 0 || _lastTimestamp < timestamp) {
                _frames.add(new EfficientVideoFrame(frame));
                if (type == H264Frame.NalUnitType.IDR_SLICE) {
                    // Maps the IDR timestamp to its list position.
                    _keyFrames.put(timestamp, _frames.size() - 1); // key frame
                }
            }
            // Updated for every picture frame push, including dropped frames.
            _lastTimestamp = timestamp;
        }
    }

}
