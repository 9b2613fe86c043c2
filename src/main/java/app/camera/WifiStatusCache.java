/*
 * Caches, per camera id, the Wi-Fi networks last saved for it, and answers lookups from that cache
 * only. saveWifiStatuses creates a camera's list on the first save and updates it on later saves;
 * scanWifi empties one camera's list, and start empties every list.
 */
package app.camera;

import android.util.LongSparseArray;

import com.norlenex.nubo.data.model.WifiStatus;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Collections;
import java.util.List;

import app.contract.WifiRepository;

import app.wifi.WifiNetworkList;

/**
 * Keeps one {@link WifiNetworkList} per camera.
 */
public class WifiStatusCache implements WifiRepository {

    public final LongSparseArray<WifiNetworkList> cache
            = new LongSparseArray<>();

    @Override
    public void start() {
        for (int i = 0; i < cache.size(); i++) {
            cache.valueAt(i).clear();
        }
        cache.clear();
    }

    @Override
    public void stop() {
        // nothing to tear down
    }

    @Override
    public void release() {
        // nothing to release
    }

    /* ---- query ---- */

    @Override
    @Nullable
    public WifiStatus getWifiStatus(long cameraId, String networkId) {
        WifiNetworkList list = cache.get(cameraId);
        // A camera with nothing saved gives null.
        return list == null ? null : list.find(networkId);
    }

    /* ---- commands ---- */

    @Override
    public void scanWifi(long cameraId) {
        WifiNetworkList list = cache.get(cameraId);
        if (list != null) {
            // Empties the entries but keeps the list object in the map, so the next save updates
            // it rather than creating a new one.
            list.clear();
        }
    }

    @Override
    @NonNull
    public List<WifiStatus> loadWifiStatuses(long cameraId) {
        WifiNetworkList list = cache.get(cameraId);
        // Unknown cameras get an immutable empty list, so callers must not add to it.
        return list == null ? Collections.emptyList() : list.getAll();
    }

    @Override
    public void saveWifiStatuses(long cameraId, @NonNull List<WifiStatus> newNetworks) {
        WifiNetworkList list = cache.get(cameraId);
        if (list == null) {
            cache.put(cameraId, new WifiNetworkList(newNetworks));
        } else {
            list.update(newNetworks);
        }
    }
}
