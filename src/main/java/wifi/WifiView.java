package wifi;

import com.norlenex.nubo.data.model.WifiStatus;

import java.util.List;

import mvp.BaseView;

/**
 * Screen contract for showing Wi-Fi status, available networks, credentials and errors.
 */
public interface WifiView extends BaseView {

    /**
     * The camera refused to turn Wi-Fi off because it has no mobile connection
     */
    void onNoMobileConnectionError();

    /**
     * Displays the information of the connected Wi-Fi
     *
     * @param wifiStatus Information about the connected Wi-Fi
     */
    void showConnectedWifi(WifiStatus wifiStatus);

    void setWifiEnabled(boolean enable);

    /**
     * The camera was disconnected from the network it was connected to
     */
    void onDisconnectedFromNetwork();

    /**
     * Displays the Wi-Fi status
     *
     * @param wifiStatus Wi-Fi status
     */
    void showWifiStatus(WifiStatus wifiStatus);

    /**
     * The camera no longer sees the Wi-Fi network it was asked to connect to
     *
     * @param name         Name of the Wi-Fi network
     * @param errorMessage Error message
     */
    void onConnectToUnknownNetworkError(String name, String errorMessage);

    /**
     * Displays an error
     *
     * @param error Error thrown
     */
    void showError(Throwable error);


    void onConnectError();

    void onUnknownError(String errorMessage);

    void refreshWifiList();

    void showWifiList(List<WifiStatus> wifiStatusList, boolean forced);
}
