/*
 * Keeps video frames in an unbounded first-in first-out queue with no timestamp checks, converting
 * each pushed VideoFrame to an EfficientVideoFrame on the way in; getNext returns null when the
 * queue is empty.
 */
package com.zenvalin.mobile_sdk.media_client.media.frame;

import com.zenvalin.mobile_sdk.media_client.frame.VideoFrame;
import com.zenvalin.mobile_sdk.media_client.media.video.EfficientVideoFrame;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

public class VideoQueueFrameHolder implements IFrameHolder<VideoFrame, EfficientVideoFrame> {

    private Queue<EfficientVideoFrame> _videoFrames = new ConcurrentLinkedQueue<EfficientVideoFrame>();

    @Override
    public void clear() {
        _videoFrames.clear();
    }

    @Override
    public EfficientVideoFrame getNext() {
        return _videoFrames.poll();
    }

    @Override
    public void push(VideoFrame videoFrame) {
        // The conversion runs on the caller of push.
        _videoFrames.add(new EfficientVideoFrame(videoFrame));
    }
}
