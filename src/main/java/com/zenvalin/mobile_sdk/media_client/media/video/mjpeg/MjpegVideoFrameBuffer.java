/*
 * Queues JPEG frames for playback, wrapping each accepted frame in an EfficientVideoFrame and
 * reporting readiness once more than one frame is held; the MJPEG decoder needs no preparation.
 */
package com.zenvalin.mobile_sdk.media_client.media.video.mjpeg;

import com.zenvalin.mobile_sdk.camera_core.util.Log;
import com.zenvalin.mobile_sdk.media_client.frame.JpegFrame;
import com.zenvalin.mobile_sdk.media_client.media.frame.VideoFrameBuffer;
import com.zenvalin.mobile_sdk.media_client.media.video.EfficientVideoFrame;
import com.zenvalin.mobile_sdk.media_client.media.video.VideoDecoder;

public class MjpegVideoFrameBuffer extends VideoFrameBuffer<JpegFrame> {

    public static final int MINIMUM_FRAMES_BEFORE_START = 1;

    private static final String TAG = "MjpegVideoFrameBuffer";

    public MjpegVideoFrameBuffer() {
        super(false);
    }

    @Override
    public void push(JpegFrame videoFrame) {
        long timestamp = videoFrame.getTimestamp();
        // A frame is kept only when the buffer is empty or it is newer than the frame at peek():
        // with 100 there, 90 and 100 are dropped and 120 is added.
        if ((_frames.size() == 0) || (_frames.peek().getTimestamp() < timestamp)) {
            _frames.add(new EfficientVideoFrame(videoFrame));
        }
    }

    @Override
    public boolean isBufferReady(long timestamp) {
        if (_frames.size() == 0) {
            Log.d(TAG, "NO FRAMES");
            return false;
        }
        // The timestamp argument is ignored here: one buffered frame gives false, two or more give
        // true.
        return _frames.size() > MINIMUM_FRAMES_BEFORE_START;
    }

    @Override
    public void prepareDecoder(VideoDecoder decoder) {
        // do nothing
    }
}
