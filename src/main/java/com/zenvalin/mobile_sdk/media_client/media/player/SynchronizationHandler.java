package com.zenvalin.mobile_sdk.media_client.media.player;

/** Runs on its own thread and keeps the audio and video players in step. */
public interface SynchronizationHandler extends Runnable {

    boolean isWorking();

    void start();

    void stop();
}
