package wifi;

import android.content.Context;
import android.net.wifi.WifiManager;

import logging.Logger2;

/**
 * The phone's Wi-Fi during camera setup: scans for the camera's hotspot and joins a configured
 * network by id.
 */
public class SetupWifiManager {

    private static final String TAG = "SetupWifiManager";

    private final WifiManager wifiManager;
    private boolean searching;

    public SetupWifiManager(Context context) {
        wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    /** Starts a scan for nearby networks. */
    public void startSearch() {
        searching = true;
        if (!wifiManager.startScan()) {
            Logger2.warn(TAG, "startSearch()::Scan request refused");
        }
    }

    /** Stops asking for scans. */
    public void stopSearch() {
        searching = false;
    }

    public boolean isSearching() {
        return searching;
    }

    /** Joins the configured network with this id, leaving the others. */
    public void connect(int networkId) {
        stopSearch();
        wifiManager.disconnect();
        wifiManager.enableNetwork(networkId, true);
        wifiManager.reconnect();
    }
}
