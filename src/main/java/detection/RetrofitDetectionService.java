/*
 * Adapts DetectionApi to DetectionService: each method builds its request, wraps a boolean into
 * the matching body model or a one-key map where needed, and adds the scheduler and retry
 * operators. Nothing is sent until the caller subscribes to the returned Single or Completable,
 * and each retry subscribes again, so the whole HTTP request is sent anew.
 */
package detection;

import detectionmodel.AlarmState;
import detectionmodel.FaceState;
import detectionmodel.HumanState;
import detectionmodel.MotionState;
import detectionmodel.PersonState;

import io.reactivex.Completable;
import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;

import java.util.Collections;

import retrofit2.Retrofit;

import retry.RetryPolicy;

/** DetectionService over Retrofit: every call subscribes on the io scheduler and is retried as RetryPolicy decides. */
public class RetrofitDetectionService implements DetectionService {

    /**
     * Public, so code holding this service can call DetectionApi directly without the scheduler
     * and retry wrapping.
     */
    public final DetectionApi api;

    public RetrofitDetectionService(Retrofit retrofit) {
        // create returns a proxy whose methods turn the annotations into requests against this
        // Retrofit's base URL; the Single and Completable return types need an RxJava call adapter
        // on that instance.
        this.api = retrofit.create(DetectionApi.class);
    }

    @Override
    public Single<DetectionCapabilities> getDetectionCapabilities(long cameraId) {
        // A new RetryPolicy for each returned Single, so no policy object is shared between calls.
        return api.getDetectionCapabilities(cameraId).subscribeOn(Schedulers.io()).retry(new RetryPolicy());
    }

    @Override
    public Single<MotionState> getMotionState(long cameraId) {
        return api.getMotionState(cameraId).subscribeOn(Schedulers.io()).retry(new RetryPolicy());
    }

    @Override
    public Single<FaceState> getFaceState(long cameraId) {
        return api.getFaceState(cameraId).subscribeOn(Schedulers.io()).retry(new RetryPolicy());
    }

    @Override
    public Single<HumanState> getHumanState(long cameraId) {
        return api.getHumanState(cameraId).subscribeOn(Schedulers.io()).retry(new RetryPolicy());
    }

    @Override
    public Single<PersonState> getPersonState(long cameraId) {
        return api.getPersonState(cameraId).subscribeOn(Schedulers.io()).retry(new RetryPolicy());
    }

    @Override
    public Single<AlarmState> getAlarmState(long cameraId) {
        return api.getAlarmState(cameraId).subscribeOn(Schedulers.io()).retry(new RetryPolicy());
    }

    @Override
    public Completable setMotionEnabled(long cameraId, boolean enabled) {
        // MotionState carries only enabled, so the PUT body is {"enabled": true} or {"enabled":
        // false}.
        return api.putMotionState(cameraId, new MotionState(enabled)).subscribeOn(Schedulers.io()).retry(new RetryPolicy());
    }

    @Override
    public Completable setFaceEnabled(long cameraId, boolean enabled) {
        return api.putFaceState(cameraId, new FaceState(enabled)).subscribeOn(Schedulers.io()).retry(new RetryPolicy());
    }

    @Override
    public Completable setHumanEnabled(long cameraId, boolean enabled) {
        return api.putHumanState(cameraId, new HumanState(enabled)).subscribeOn(Schedulers.io()).retry(new RetryPolicy());
    }

    @Override
    public Completable setPersonEnabled(long cameraId, boolean enabled) {
        return api.putPersonState(cameraId, new PersonState(enabled)).subscribeOn(Schedulers.io()).retry(new RetryPolicy());
    }

    @Override
    public Completable setAlarmEnabled(long cameraId, boolean enabled) {
        // singletonMap holds exactly one entry, so the PATCH body is only {"enabled": x} and
        // carries no active key.
        return api.patchAlarmState(cameraId, Collections.singletonMap("enabled", enabled))
                .subscribeOn(Schedulers.io())
                .retry(new RetryPolicy());
    }

    @Override
    public Completable setAlarmMode(long cameraId, boolean enabled, boolean active) {
        // Both flags go in one PUT; for example setAlarmMode(id, true, false) sends {"enabled":
        // true, "active": false}.
        return api.putAlarmState(cameraId, new AlarmState(enabled, active)).subscribeOn(Schedulers.io()).retry(new RetryPolicy());
    }

    @Override
    public Single<Boolean> isEnabled(long cameraId, String kind) {
        // Boolean.TRUE.equals makes a missing "enabled" key or a JSON null read as false rather
        // than failing on unboxing; for example {} gives false and {"enabled": true} gives true.
        return api.getState(cameraId, kind).map(state -> Boolean.TRUE.equals(state.get("enabled"))).subscribeOn(Schedulers.io()).retry(new RetryPolicy());
    }

    @Override
    public Completable setEnabled(long cameraId, String kind, boolean enabled) {
        // Same one-key body as setAlarmEnabled, but sent as PUT to the kind's own path.
        return api.putState(cameraId, kind, Collections.singletonMap("enabled", enabled)).subscribeOn(Schedulers.io()).retry(new RetryPolicy());
    }
}
