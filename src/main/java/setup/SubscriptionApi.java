package setup;

import camera.Subscription;
import io.reactivex.Single;
import retrofit2.http.GET;
import retrofit2.http.Path;

/** Cloud paths for the subscription a camera is set up with. */
public interface SubscriptionApi {

    /** A subscription of the account not yet assigned to a camera, for a new camera. */
    @GET("rest/v2.2/accounts/self/subscriptions/unassigned")
    Single<Subscription> getUnassignedSubscription();

    @GET("rest/v2.2/cameras/{cameraId}/subscription")
    Single<Subscription> getCameraSubscription(@Path("cameraId") long cameraId);
}
