package com.zenvalin.mobile_sdk.media_client.media.player;

/** The state a media client or player reports to its listener. */
public enum PlaybackState {
    Off,
    Buffering,
    Playing,
    Paused,
    Error,
    Ended
}
