package listeners;

/** Told when a setup screen has finished its part (the camera joined the network). */
public interface SetupListener {
    void onComplete();
}
