package app.listeners;

/**
 * Interface app classes can implement to receive app connection updates.
 */
public interface ConnectionListener {
    /**
     * Enum class for the different connection states.
     */
    enum ConnectionState {CONNECTED, CONNECTING, ERROR, DISCONNECTED}

    /**
     * Called when the state of the connection changes between the app and the server.
     * @param state One of the possible states representing the connection with the server
     */
    void onConnectionStateChanged(ConnectionState state);
}
