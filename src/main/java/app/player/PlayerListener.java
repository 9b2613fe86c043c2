package app.player;

import camera.Subscription;

/**
 * Receives the camera subscription the setup flow reports through onEvent.
 */
public interface PlayerListener {
    void onEvent(Subscription subscription);

}
