package com.zenvalin.mobile_sdk.media_client.media.player;

/** Decodes audio frames from a frame holder and plays them; it can be muted. */
public interface AudioPlayer extends SynchronizedComponent {

    /** Whether the decoded sound is heard (On) or dropped (Mute). */
    enum State {
        On,
        Mute
    }

    void play();

    void pause();

    void resume();

    void stop();

    void release();

    State getState();

    void setState(State state);
}
