package com.zenvalin.mobile_sdk.media_client.media.player;

/** Told by a video player each time its playback state changes. */
public interface PlaybackListener {

    void onStateChange(PlaybackState state);
}
