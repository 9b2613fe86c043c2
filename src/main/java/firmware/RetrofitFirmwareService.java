/*
 * Creates the FirmwareApi proxy once from the given Retrofit and maps each FirmwareService call to
 * one endpoint, startUpdate to postFirmwareUpgrade.
 */
package firmware;

import app.firmware.FirmwareVersionWrapper;

import io.reactivex.Completable;
import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

import retrofit2.Retrofit;

import retry.RetryPolicy;

/** FirmwareService over Retrofit: every call subscribes on the io scheduler and is retried as RetryPolicy decides. */
public class RetrofitFirmwareService implements FirmwareService {

    /**
     * Public, so other code can call the endpoints directly, without the io scheduling and retry
     * added below.
     */
    public final FirmwareApi api;

    public RetrofitFirmwareService(Retrofit retrofit) {
        this.api = retrofit.create(FirmwareApi.class);
    }

    @Override
    public Single<List<FirmwareVersionWrapper>> getAllFirmware() {
        // subscribeOn precedes retry, so each resubscription also runs on an io thread; each call
        // gets its own RetryPolicy instance.
        return api.getAllFirmware().subscribeOn(Schedulers.io()).retry(new RetryPolicy());
    }

    @Override
    public Single<FirmwareVersionWrapper> getFirmwareVersion(long cameraId) {
        return api.getFirmwareVersion(cameraId).subscribeOn(Schedulers.io()).retry(new RetryPolicy());
    }

    @Override
    public Completable startUpdate(long cameraId) {
        return api.postFirmwareUpgrade(cameraId).subscribeOn(Schedulers.io()).retry(new RetryPolicy());
    }
}
