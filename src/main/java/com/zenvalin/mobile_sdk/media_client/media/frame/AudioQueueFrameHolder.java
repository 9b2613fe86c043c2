/*
 * Passes audio frames through an unbounded first-in first-out queue with no timestamp checks or
 * seeking; getNext returns null instead of throwing when nothing is queued.
 */
package com.zenvalin.mobile_sdk.media_client.media.frame;

import com.zenvalin.mobile_sdk.media_client.frame.AudioFrame;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

public class AudioQueueFrameHolder implements IFrameHolder<AudioFrame, AudioFrame> {

    private Queue<AudioFrame> _frames = new ConcurrentLinkedQueue<AudioFrame>();

    @Override
    public void clear() {
        _frames.clear();
    }

    @Override
    public AudioFrame getNext() {
        return _frames.poll();
    }

    @Override
    public void push(AudioFrame frame) {
        _frames.add(frame);
    }
}
