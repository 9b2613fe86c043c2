/*
 * Keeps each camera's SD card info in memory, keyed by camera id, for as long as this object
 * lives.
 */
package cache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import app.camera2.SdCardInfo;
import store.SdCardInfoStore;

/** In-memory {@link SdCardInfoStore}. */
public class SdCardInfoStoreImpl implements SdCardInfoStore {

    /**
     * ConcurrentHashMap rejects null values, so put with a null info throws.
     */
    private final Map<Long, SdCardInfo> infos = new ConcurrentHashMap<>();

    @Override
    public Map<Long, SdCardInfo> getAll() {
        return infos;
    }

    @Override
    public void put(long cameraId, SdCardInfo info) {
        infos.put(cameraId, info);
    }

    @Override
    public SdCardInfo get(long cameraId) {
        return infos.get(cameraId);
    }
}
