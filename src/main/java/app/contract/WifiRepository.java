package app.contract;

import com.norlenex.nubo.data.model.WifiStatus;

import annotation.NonNull2;
import annotation.Nullable2;

import java.util.List;

public interface WifiRepository extends Lifecycle {
    /**
     * statuses must not be null. loadWifiStatuses never returns null, but getWifiStatus may.
     */
    void saveWifiStatuses(long deviceId, @NonNull2 List<WifiStatus> statuses);

    @NonNull2 List<WifiStatus> loadWifiStatuses(long deviceId);

    @Nullable2 WifiStatus getWifiStatus(long deviceId, String bssid);

    void scanWifi(long deviceId);
}
