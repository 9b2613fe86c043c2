/*
 * Watches Wi-Fi state broadcasts and sorts each new Wi-Fi connection into a normal network or a
 * camera's ad-hoc network, based on the connected SSID. onReceive narrows the broadcast down to a
 * connected Wi-Fi network, reads the SSID from WifiManager, tests it with isNuboSsid and passes
 * the result to setConnectionType, which tells the listener only when the type changes. For an
 * ad-hoc match it also hands the Wi-Fi network found through ConnectivityManager to the API
 * client's device bindNetwork call.
 */
package com.norlenex.nubo.feature.setup.wifi;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;

import com.norlenex.nubo.application.M2Application;

import logging.Logger2;

public class WifiConnectionListener extends BroadcastReceiver {
    public static final String SAMPLE_SSID = "\"NUBO_000000\"";

    public interface ConnectionTypeListener {
        void onConnectionTypeChanged(ConnectionType connectionType);
    }

    public enum ConnectionType {
        NORMAL,
        NUBO_AD_HOC
    }

    /**
     * Last type reported; it starts as null, so the first connection always notifies the listener.
     */
    public ConnectionType connectionType;
    public ConnectionTypeListener listener;

    public WifiConnectionListener(ConnectionTypeListener listener) {
        this.listener = listener;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public final Network findWifiNetwork(ConnectivityManager manager) {
        Network[] networks = manager.getAllNetworks();
        for (Network network : networks) {
            NetworkInfo networkInfo = manager.getNetworkInfo(network);
            if (networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                return network;
            }
        }
        return null;
    }

    public final void bindToNuboNetwork(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        Network network = findWifiNetwork(manager);
        // The lookup result is passed on unchanged, including null when no Wi-Fi network was
        // found.
        M2Application.getApiClient().device().bindNetwork(network);
    }

    public final boolean isNuboSsid(String ssid) {
        Logger2.verbose("WIFIFI", "isWifiOfTypeNubo: " + ssid.length() + " " + SAMPLE_SSID.length());
        if (ssid.length() == 0)
        {
            return false;
        }
        // Android wraps UTF-8 SSIDs in double quotes, so the quotes are stripped before matching;
        // for example "\"NUBO_1A2B3C\"" becomes NUBO_1A2B3C and matches, while NUBO_1a2b3c fails
        // because only upper-case hex is accepted and matches() requires the whole string to fit.
        String ssidFormatted = ssid.replaceAll("\"","");
        return ssidFormatted.matches("NUBO_([A-F0-9]{6})");
    }

    public final void setConnectionType(ConnectionType connectionType) {
        // Setting the same type again is ignored, so the listener hears only transitions.
        if (connectionType == this.connectionType) {
            return;
        }

        this.connectionType = connectionType;
        listener.onConnectionTypeChanged(connectionType);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!intent.getAction().equals(WifiManager.NETWORK_STATE_CHANGED_ACTION))
        {
            return;
        }

        NetworkInfo info = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);

        if (info == null)
        {
            return;
        }

        if (info.getType() != ConnectivityManager.TYPE_WIFI)
        {
            return;
        }

        // Only fully connected states go on from here; connecting and disconnected broadcasts are
        // dropped.
        if (!info.isConnected())
        {
            return;
        }

        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();

        if (wifiInfo == null)
        {
            return;
        }

        String ssid = wifiInfo.getSSID();

        if (ssid == null)
        {
            return;
        }

        // The bind happens after setConnectionType, so the listener learns of the ad-hoc type
        // before bindNetwork is called.
        if (isNuboSsid(ssid)) {
            setConnectionType(ConnectionType.NUBO_AD_HOC);
            bindToNuboNetwork(context);
        } else {
            setConnectionType(ConnectionType.NORMAL);
        }
    }
}
