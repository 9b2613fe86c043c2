package com.zenvalin.mobile_sdk.media_client;

import android.media.MediaCodec;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaCodec;

/**
 * Test shadow: Robolectric's MediaCodec, but like a real codec it takes no input after an
 * end-of-stream buffer until it is flushed (Robolectric's keeps answering every input).
 */
@Implements(MediaCodec.class)
public class EndOfStreamMediaCodec extends ShadowMediaCodec {
    private volatile boolean ended;

    @Override
    @Implementation
    protected int native_dequeueInputBuffer(long timeoutUs) {
        return ended ? MediaCodec.INFO_TRY_AGAIN_LATER : super.native_dequeueInputBuffer(timeoutUs);
    }

    @Override
    @Implementation
    protected void native_queueInputBuffer(int index, int offset, int size, long presentationTimeUs, int flags) {
        super.native_queueInputBuffer(index, offset, size, presentationTimeUs, flags);
        if ((flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) ended = true;
    }

    @Override
    @Implementation
    protected void native_flush() {
        ended = false;
        super.native_flush();
    }
}
