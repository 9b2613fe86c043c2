package com.zenvalin.mobile_sdk.media_client.media.player;

/** Decodes video frames from a frame holder and renders them at their timestamps. */
public interface VideoPlayer extends SynchronizedComponent {

    void play();

    void pause();

    void resume();

    void stop();
}
