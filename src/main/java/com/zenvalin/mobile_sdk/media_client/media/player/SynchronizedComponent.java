package com.zenvalin.mobile_sdk.media_client.media.player;

/** A player whose clock a synchronization handler reads and corrects. */
public interface SynchronizedComponent {

    /** Timestamp (ms) of what the player has played last. */
    long getPlayTime();

    /** Asks the player, which is ahead by durationMs, to hold back by that much. */
    void synchronize(long durationMs);
}
