/*
 * Exposes the subscription and capability endpoints as Singles. The constructor builds the
 * Retrofit proxy once, and each method wraps one proxy call so the request runs on the io
 * scheduler and is resubscribed on failure under a retry policy. Results arrive on an io thread
 * unless the caller observes them elsewhere.
 */
package subscription;

import billing.BillingInfo;
import billing.ClvrStatus;

import camera.Subscription;

import capability.AudioCapability;
import capability.MotionCapability;
import capability.PtzCapability;

import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;

import retrofit2.Retrofit;

import retry.RetryPolicy;

import video.VideoCapabilities;

/** SubscriptionService over Retrofit: every call subscribes on the io scheduler and is retried as RetryPolicy decides. */
public class RetrofitSubscriptionService implements SubscriptionService {

    /**
     * Retrofit-generated implementation of SubscriptionApi, made once in the constructor and used
     * by every method.
     */
    public final SubscriptionApi api;

    public RetrofitSubscriptionService(Retrofit retrofit) {
        this.api = retrofit.create(SubscriptionApi.class);
    }

    @Override
    public Single<MotionCapability> getRenewalInfo(long cameraId) {
        // Each call gets a new RetryPolicy, so no retry state is shared between requests. A retry
        // resubscribes, which sends the request again. This method fetches the general
        // capabilities endpoint.
        return api.getCapabilities(cameraId).subscribeOn(Schedulers.io()).retry(new RetryPolicy());
    }

    @Override
    public Single<ClvrStatus> getSubscriptionCapabilities() {
        return api.getClvrStatus().subscribeOn(Schedulers.io()).retry(new RetryPolicy());
    }

    @Override
    public Single<VideoCapabilities> getVideoCapabilities(long cameraId) {
        return api.getVideoCapabilities(cameraId).subscribeOn(Schedulers.io()).retry(new RetryPolicy());
    }

    @Override
    public Single<BillingInfo> getCameraConfig(long cameraId) {
        return api.getCameraConfig(cameraId).subscribeOn(Schedulers.io()).retry(new RetryPolicy());
    }

    @Override
    public Single<PtzCapability> getPtzCapability(long cameraId) {
        return api.getPtzCapability(cameraId).subscribeOn(Schedulers.io()).retry(new RetryPolicy());
    }

    @Override
    public Single<AudioCapability> getAudioCapability(long cameraId) {
        return api.getAudioCapability(cameraId).subscribeOn(Schedulers.io()).retry(new RetryPolicy());
    }

    @Override
    public Single<Subscription> getSubscription(long cameraId) {
        return api.getSubscription(cameraId).subscribeOn(Schedulers.io()).retry(new RetryPolicy());
    }
}
