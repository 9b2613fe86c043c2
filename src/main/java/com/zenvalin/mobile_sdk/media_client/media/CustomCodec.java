package com.zenvalin.mobile_sdk.media_client.media;

import com.zenvalin.mobile_sdk.camera_core.error.MobileSdkError;

/** An audio decoder the players drive: init once, offer encoded frames, get PCM back. */
public interface CustomCodec {

    /** Off before init and after release, Ready in between, Error when it cannot decode. */
    enum State {
        Off,
        Ready,
        Error
    }

    State getState();

    void init() throws IllegalStateException, MobileSdkError;

    /** Decodes one encoded frame into 16-bit little-endian PCM (may be empty). */
    byte[] offer(byte[] input) throws IllegalStateException, MobileSdkError;

    void flush();

    void release();
}
