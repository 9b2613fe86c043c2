package setup;

import camera.Subscription;
import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;
import retrofit2.Retrofit;

/** Finds the subscription a Nubo camera setup uses: a free one for a new camera, the camera's own when it is set up again. */
public class SetupSubscriptions {

    private final SubscriptionApi api;

    public SetupSubscriptions(Retrofit retrofit) {
        this.api = retrofit.create(SubscriptionApi.class);
    }

    public Single<Subscription> getUnassignedSubscription() {
        return api.getUnassignedSubscription().subscribeOn(Schedulers.io());
    }

    public Single<Subscription> getCameraSubscription(long cameraId) {
        return api.getCameraSubscription(cameraId).subscribeOn(Schedulers.io());
    }
}
