package wifi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import callback.Callback2;
import logging.Logger2;

/**
 * The phone's Wi-Fi during camera setup: scans for the camera's hotspot, adds the first one found
 * (an open network) and hands its network id to the listener; joins a configured network by id.
 */
public class SetupWifiManager {

    private static final String TAG = "SetupWifiManager";

    private final Context context;
    private final WifiManager wifiManager;
    private final Callback2<Integer> hotspotListener;
    private final BroadcastReceiver scanReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            onScanResults();
        }
    };
    private boolean searching;

    public SetupWifiManager(Context context, Callback2<Integer> hotspotListener) {
        this.context = context.getApplicationContext();
        wifiManager = (WifiManager) this.context.getSystemService(Context.WIFI_SERVICE);
        this.hotspotListener = hotspotListener;
    }

    /** Starts a scan for nearby networks; the results are read until stopSearch. */
    public void startSearch() {
        if (!searching) {
            context.registerReceiver(scanReceiver, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        }
        searching = true;
        if (!wifiManager.startScan()) {
            Logger2.warn(TAG, "startSearch()::Scan request refused");
        }
    }

    /** Stops reading scan results. */
    public void stopSearch() {
        if (searching) {
            context.unregisterReceiver(scanReceiver);
        }
        searching = false;
    }

    /** Adds the first camera hotspot (NUBO_ and six hex digits, no password) found and hands its id on. */
    private void onScanResults() {
        for (ScanResult result : wifiManager.getScanResults()) {
            if (result.SSID.matches("NUBO_([A-F0-9]{6})")) {
                WifiConfiguration config = new WifiConfiguration();
                config.SSID = "\"" + result.SSID + "\"";
                config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
                int networkId = wifiManager.addNetwork(config);
                stopSearch();
                hotspotListener.onResult(networkId);
                return;
            }
        }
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
