/*
 * Saves each device's WifiStatus list, reads it back, finds one entry by a bssid string and starts
 * a scan.
 */
package app.contract;

import com.norlenex.nubo.data.model.WifiStatus;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;

public interface WifiRepository extends Lifecycle {
    void saveWifiStatuses(long deviceId, @NonNull List<WifiStatus> statuses);

    /**
     * Annotated non-null, so a device with nothing saved must yield an empty list rather than
     * null.
     */
    @NonNull List<WifiStatus> loadWifiStatuses(long deviceId);

    /**
     * Nullable: callers must handle no match for the given bssid.
     */
    @Nullable WifiStatus getWifiStatus(long deviceId, String bssid);

    void scanWifi(long deviceId);
}
