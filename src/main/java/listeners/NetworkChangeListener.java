package listeners;

/** Told by the network change receiver that the device's connectivity changed. */
public interface NetworkChangeListener {
    void onNetworkChange();
}
