package app.wifi;

import com.norlenex.nubo.data.model.WifiStatus;

import java.util.ArrayList;
import java.util.List;

/** One camera's known Wi-Fi networks (saved or visible), keyed by network id. */
public class WifiNetworkList {

    private final List<WifiStatus> networks = new ArrayList<>();

    public WifiNetworkList(List<WifiStatus> networks) {
        update(networks);
    }

    /** The network with this id, or null. */
    public synchronized WifiStatus find(String networkId) {
        int index = indexOf(networkId);
        return index >= 0 ? networks.get(index) : null;
    }

    private int indexOf(String networkId) {
        for (int i = 0; i < networks.size(); i++) {
            if (networkId != null && networkId.equals(networks.get(i).networkId)) {
                return i;
            }
        }
        return -1;
    }

    /** A copy of the networks. */
    public synchronized List<WifiStatus> getAll() {
        return new ArrayList<>(networks);
    }

    /** Merges the networks in: one with a known id replaces the stored one, others are added. */
    public synchronized void update(List<WifiStatus> newNetworks) {
        for (WifiStatus network : newNetworks) {
            int index = indexOf(network.networkId);
            if (index >= 0) {
                networks.set(index, network);
            } else {
                networks.add(network);
            }
        }
    }

    public synchronized void clear() {
        networks.clear();
    }
}
