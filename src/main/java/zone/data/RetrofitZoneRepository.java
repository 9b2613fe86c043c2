/*
 * Wraps each ZonesApi call. Delete and assign turn the HTTP status into a boolean, so a non-2xx
 * answer arrives as false instead of an error and never reaches RetryPolicy. Rename instead throws
 * on a failed status, so that failure is retried and ends on the subscriber's error path.
 */
package zone.data;

import com.norlenex.nubo.data.model.zone.Zone;

import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Retrofit;

import retry.RetryPolicy;

/** ZoneRepository over Retrofit: every call subscribes on the io scheduler and is retried as RetryPolicy decides. */
public class RetrofitZoneRepository implements ZoneRepository {

    public final ZonesApi api;

    public RetrofitZoneRepository(Retrofit retrofit) {
        this.api = retrofit.create(ZonesApi.class);
    }

    @Override
    public Single<List<Zone>> getZones(int accountId) {
        // retry re-subscribes the whole chain above it, including subscribeOn, so each new attempt
        // also runs on the io scheduler.
        return api.getZones(accountId).subscribeOn(Schedulers.io()).retry(new RetryPolicy());
    }

    @Override
    public Single<Boolean> deleteZone(long zoneId) {
        // isSuccessful is true only for 2xx codes. Because map never throws here, only transport
        // or parsing errors trigger a retry.
        return api.deleteZone(zoneId).map(response -> response.isSuccessful())
                .subscribeOn(Schedulers.io()).retry(new RetryPolicy());
    }

    @Override
    public Single<Boolean> assignZones(long zoneId, List<Long> cameraIds) {
        return api.putZoneCameras(zoneId, cameraIds).map(response -> response.isSuccessful())
                .subscribeOn(Schedulers.io()).retry(new RetryPolicy());
    }

    @Override
    public Single<Zone> createZone(String name, String description, String imagePath) {
        // Each of the three keys is put even when its value is null.
        Map<String, String> body = new HashMap<>();
        body.put("name", name);
        body.put("description", description);
        body.put("imagePath", imagePath);
        return api.postZone(body).subscribeOn(Schedulers.io()).retry(new RetryPolicy());
    }

    @Override
    public Single<String> renameZone(long zoneId, String name) {
        Map<String, String> body = new HashMap<>();
        body.put("name", name);
        return api.patchZone(zoneId, body).map(response -> {
            // Throwing inside map turns a non-2xx answer into an error. On success, the name that
            // was sent is emitted, since the response has no body.
            if (!response.isSuccessful()) {
                throw new retrofit2.HttpException(response);
            }
            return name;
        }).subscribeOn(Schedulers.io()).retry(new RetryPolicy());
    }
}
