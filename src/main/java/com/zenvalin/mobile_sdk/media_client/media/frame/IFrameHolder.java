package com.zenvalin.mobile_sdk.media_client.media.frame;

import com.zenvalin.mobile_sdk.camera_core.error.MobileSdkError;

/** A queue of frames between the RTSP reader (push) and a player (getNext). */
public interface IFrameHolder<P, G> {

    void clear();

    /** The next frame to play, or null when there is none yet. */
    G getNext() throws MobileSdkError;

    void push(P frame);
}
