package app.player;

import app.camera2.PlayerEvent;

/**
 * Receives each PlayerEvent the player reports through onEvent.
 */
public interface PlayerListener {
    void onEvent(PlayerEvent evt);

}
