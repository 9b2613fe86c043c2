package com.zenvalin.mobile_sdk.streamer;

/** How a camera takes push-to-talk audio: not at all, one way at a time, or both ways at once. */
public enum StreamerItemAudioStreamingMethod {
    None,
    HalfDuplex,
    FullDuplex
}
