package app.contract;

import androidx.annotation.Nullable;
import extras.CameraExtras;
import io.reactivex.Single;
import sim.SimDataUsage;

public interface MediaRepository extends Lifecycle {
    /**
     * The camera's SIM card; null when none is cached.
     */
    @Nullable CameraExtras getThumbnail(long deviceId);

    /** The data used by the SIM card with this ICCID in its current period. */
    Single<SimDataUsage> getSimDataUsage(String iccid);
}
