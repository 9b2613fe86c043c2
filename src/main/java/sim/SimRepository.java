package sim;

import java.util.Collections;

import extras.CameraExtras;
import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;
import retrofit2.Retrofit;

/** The cloud's SIM data for the camera setup screens: carriers, a camera's SIM card, and updates of its APN or status. */
public class SimRepository {

    private final SimApi api;

    public SimRepository(Retrofit retrofit) {
        this.api = retrofit.create(SimApi.class);
    }

    public Single<Carrier[]> getCarriers() {
        return api.getCarriers().subscribeOn(Schedulers.io());
    }

    public Single<CameraExtras> getCurrentSimCard(long cameraId) {
        return api.getSimCard(cameraId).subscribeOn(Schedulers.io());
    }

    /** Sets the APN of the SIM card with this IMSI in the camera. */
    public Single<CameraExtras> updateSim(long cameraId, String imsi, SimCardUpdate update) {
        return api.putSimCard(cameraId, imsi, update).subscribeOn(Schedulers.io());
    }

    /** The data used in the current period by the SIM card with this ICCID. */
    public Single<SimDataUsage> getSimDataUsage(String iccid) {
        return api.getDataUsage(iccid).subscribeOn(Schedulers.io());
    }

    /** Records a SIM status for the camera's current card (e.g. "Ignored" for a locked SIM left as it is). */
    public Single<String> updateCurrentSim(long cameraId, String simStatus) {
        return api.patchSimStatus(cameraId, Collections.singletonMap("simStatus", simStatus))
                .subscribeOn(Schedulers.io());
    }
}
