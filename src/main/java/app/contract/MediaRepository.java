package app.contract;

import annotation.Nullable2;
import extras.CameraExtras;
import extras.ExtrasInfo;
import io.reactivex.Single;

public interface MediaRepository extends Lifecycle {
    /**
     * May return null. loadMedia fetches by asset URL.
     */
    @Nullable2 CameraExtras getThumbnail(long deviceId);

    Single<ExtrasInfo> loadMedia(String assetUrl);
}
