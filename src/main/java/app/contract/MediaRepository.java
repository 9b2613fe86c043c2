package app.contract;

import androidx.annotation.Nullable;
import extras.CameraExtras;
import extras.ExtrasInfo;
import io.reactivex.Single;

public interface MediaRepository extends Lifecycle {
    /**
     * May return null. loadMedia fetches by asset URL.
     */
    @Nullable CameraExtras getThumbnail(long deviceId);

    Single<ExtrasInfo> loadMedia(String assetUrl);
}
