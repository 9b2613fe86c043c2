package wifi;

import com.norlenex.nubo.data.model.WifiStatus;

import java.util.List;

import mvp.BaseView;

/**
 * Screen contract for showing Wi-Fi status, available networks, credentials and errors.
 */
public interface WifiView extends BaseView {

    /**
     * Displays the progress bar
     */
    void showProgress();

    /**
     * Displays the information of the connected Wi-Fi
     *
     * @param wifiStatus Information about the connected Wi-Fi
     */
    void showConnectedWifi(WifiStatus wifiStatus);

    void setWifiEnabled(boolean enable);

    /**
     * Hides the progress bar
     */
    void hideProgress();

    /**
     * Displays the Wi-Fi status
     *
     * @param wifiStatus Wi-Fi status
     */
    void showWifiStatus(WifiStatus wifiStatus);

    /**
     * Displays the credentials of a Wi-Fi network
     *
     * @param name     Name of the Wi-Fi network
     * @param password Password of the Wi-Fi network
     */
    void showCredentials(String name, String password);

    /**
     * Displays an error
     *
     * @param error Error thrown
     */
    void showError(Throwable error);


    void showEmpty();

    void showWifiName(String wifiName);

    void refreshWifiList();

    void showWifiList(List<WifiStatus> wifiStatusList, boolean forced);
}
