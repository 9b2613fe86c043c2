package store;

import java.util.Map;

import app.camera2.SdCardInfo;

/** SD-card information by camera id. */
public interface SdCardInfoStore {

    Map<Long, SdCardInfo> getAll();

    void put(long cameraId, SdCardInfo info);

    SdCardInfo get(long cameraId);
}
