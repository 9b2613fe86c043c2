/*
 * Caches per-camera capability, billing and subscription data from SubscriptionService and
 * DetectionService, with one LongSparseArray per kind keyed by camera id. On a hit, each getter
 * returns a Single of the stored value. On a miss, it returns the service's Single with an added
 * step that stores the value on success, so nothing is requested or cached until a caller
 * subscribes. getSubscription instead blocks and fills its cache in place. start() empties the
 * per-camera arrays, so each camera's next lookup goes back to the service.
 */
package app.camera;

import android.util.LongSparseArray;

import billing.BillingInfo;

import io.reactivex.Single;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import billing.ClvrStatus;

import camera.Subscription;

import logging.Logger2;

import detection.DetectionService;
import subscription.SubscriptionService;

import video.VideoCapabilities;

import capability.AudioCapability;
import capability.PtzCapability;
import capability.MotionCapability;

import detection.DetectionCapabilities;

import app.contract.SubscriptionRepository;
import app.contract.WizardRepository;

import app.camera2.Camera;

public class CameraDataCache implements SubscriptionRepository {

    public static final String TAG = "CameraDataCache";

    public final LongSparseArray<AudioCapability> cameraInfoCache = new LongSparseArray<>();
    public final LongSparseArray<PtzCapability> settingsCache = new LongSparseArray<>();
    public final LongSparseArray<MotionCapability> statusCache = new LongSparseArray<>();
    public final LongSparseArray<DetectionCapabilities> detectionCache = new LongSparseArray<>();
    public final LongSparseArray<VideoCapabilities> limitsCache = new LongSparseArray<>();
    public final LongSparseArray<BillingInfo> configCache = new LongSparseArray<>();
    public final LongSparseArray<Subscription> subscriptionCache = new LongSparseArray<>();
    /**
     * Holds one value shared by all cameras rather than a per-camera entry. start() does not reset
     * it, so once stored it is what every later getSubscriptionCapabilities call returns.
     */
    public ClvrStatus subscriptionCapabilities;

    public final SubscriptionService capabilitiesService;
    public final DetectionService detectionService;
    public WizardRepository supportedCamerasManager;
    public final CompositeDisposable disposables = new CompositeDisposable();

    public CameraDataCache(final SubscriptionService capabilitiesService,
                           final DetectionService detectionService,
                           final WizardRepository supportedCamerasManager) {
        this.capabilitiesService = capabilitiesService;
        this.detectionService = detectionService;
        this.supportedCamerasManager = supportedCamerasManager;
    }

    @Override
    public void start() {
        // All seven per-camera arrays are emptied here, so every camera's next lookup is a miss;
        // subscriptionCapabilities is left as it is.
        cameraInfoCache.clear();
        settingsCache.clear();
        statusCache.clear();
        detectionCache.clear();
        limitsCache.clear();
        configCache.clear();
        subscriptionCache.clear();

        // clear() disposes whatever the container holds but keeps it usable for later additions,
        // unlike dispose().
        disposables.clear();
    }

    @Override
    public void stop() {
    }

    @Override
    public void release() {
        disposables.clear();
    }

    @Override
    public Single<DetectionCapabilities> getDetectionCapabilities(final long cameraId) {
        // The value is stored in map, before the subscriber receives it, so a repeat call from
        // inside the subscriber's callback already hits. Two overlapping misses each issue a
        // request, and the later success overwrites the earlier entry.
        if (detectionCache.get(cameraId) == null) {
            return detectionService.getDetectionCapabilities(cameraId)
                    .map(new Function<DetectionCapabilities, DetectionCapabilities>() {
                        @Override
                        public DetectionCapabilities apply(@NonNull final DetectionCapabilities
                                                           detectionQuota) throws Exception {
                            return cacheDetection(cameraId, detectionQuota);
                        }
                    });
        }
        // On a hit, the stored value is wrapped in Single.just and no request is made.
        return Single.just(detectionCache.get(cameraId));
    }

    @Override
    public Single<MotionCapability> getRenewalInfo(final Camera camera) {
        final long cameraId = camera.getId();
        // Here the value is stored by doAfterSuccess, which runs only after the subscriber's
        // onSuccess has returned; a call made from inside that callback still misses and requests
        // again.
        if (statusCache.get(cameraId) == null) {
            return capabilitiesService.getRenewalInfo(cameraId)
                .doAfterSuccess(new Consumer<MotionCapability>() {
                    @Override
                    public void accept(@NonNull final MotionCapability status) throws Exception {
                        cacheStatus(cameraId, status);
                    }
                });
        }
        return Single.just(statusCache.get(cameraId));
    }

    @Override
    public Single<ClvrStatus> getSubscriptionCapabilities() {
        // The miss test is on the single shared field, and the service call takes no camera id.
        if (subscriptionCapabilities == null) {
            return capabilitiesService.getSubscriptionCapabilities()
                    .map(new Function<ClvrStatus, ClvrStatus>() {
                        @Override
                        public ClvrStatus apply(
                                @NonNull final ClvrStatus clvrStatus)
                                        throws Exception {
                            return cacheSubscriptionCapabilities(clvrStatus);
                        }
                    });
        }
        return Single.just(subscriptionCapabilities);
    }

    @Override
    public Single<VideoCapabilities> getVideoCapabilities(final long cameraId) {
        if (limitsCache.get(cameraId) == null) {
            return capabilitiesService.getVideoCapabilities(cameraId).map(
                    new Function<VideoCapabilities, VideoCapabilities>() {
                        @Override
                        public VideoCapabilities apply(
                                @NonNull final VideoCapabilities clvrPackageUsage)
                                throws Exception {
                            return cacheLimits(cameraId, clvrPackageUsage);
                        }
                    });
        }
        return Single.just(limitsCache.get(cameraId));
    }

    @Override
    public Single<BillingInfo> getBilling(final long cameraId) {
        if (configCache.get(cameraId) == null) {
            // BillingInfo for the camera comes from getCameraConfig and is kept in configCache.
            return capabilitiesService.getCameraConfig(cameraId).map(
                    new Function<BillingInfo, BillingInfo>() {
                        @Override
                        public BillingInfo apply(
                                @NonNull final BillingInfo cameraWallet)
                                throws Exception {
                            return cacheConfig(cameraId, cameraWallet);
                        }
                    });
        }
        return Single.just(configCache.get(cameraId));
    }

    @Override
    public Single<PtzCapability> getSubscriptionPlan(final Camera camera) {
        final long cameraId = camera.getId();
        if (settingsCache.get(cameraId) == null) {
            // This getter fills settingsCache from getPtzCapability, using the same after-delivery
            // store as getRenewalInfo.
            return capabilitiesService.getPtzCapability(cameraId).doAfterSuccess(
                new Consumer<PtzCapability>() {
                    @Override
                    public void accept(@NonNull final PtzCapability supportedSettings)
                        throws Exception {
                        cacheSettings(cameraId, supportedSettings);
                    }
                });
        }
        return Single.just(settingsCache.get(cameraId));
    }

    @Override
    public Single<AudioCapability> getSubscriptionState(final Camera camera) {
        final long cameraId = camera.getId();
        if (cameraInfoCache.get(cameraId) == null) {
            // This getter fills cameraInfoCache from getAudioCapability, again only after the
            // subscriber has been notified.
            return capabilitiesService.getAudioCapability(cameraId).doAfterSuccess(
                new Consumer<AudioCapability>() {
                    @Override
                    public void accept(@NonNull final AudioCapability capabilities)
                        throws Exception {
                        cacheInfo(cameraId, capabilities);
                    }
                });
        }
        return Single.just(cameraInfoCache.get(cameraId));
    }

    /**
     * On a miss the caller waits for the cloud's answer (the request itself runs on the io
     * scheduler). A failed request is logged and gives null, and is not cached.
     */
    @Override
    public Subscription getSubscription(final long cameraId) {
        Subscription subscription = subscriptionCache.get(cameraId);
        if (subscription == null) {
            try {
                // blockingGet holds the calling thread until the service Single succeeds or fails;
                // a failure is rethrown as a RuntimeException, with checked exceptions wrapped.
                subscription = capabilitiesService.getSubscription(cameraId).blockingGet();
                // From here on, calls for this camera return the stored value without a request
                // until start() empties the array.
                subscriptionCache.put(cameraId, subscription);
            } catch (RuntimeException e) {
                // Only RuntimeException is caught; an Error raised by the request still reaches
                // the caller.
                Logger2.error(TAG, "getSubscription()::Failed: " + e.getMessage());
            }
        }
        return subscription;
    }

    /**
     * The helpers that return their argument (cacheDetection, cacheConfig,
     * cacheSubscriptionCapabilities, cacheLimits) are map functions, so the returned value is what
     * the subscriber receives; they must hand back the same object they store.
     */
    private DetectionCapabilities cacheDetection(
            final long cameraId, final DetectionCapabilities detectionQuota) throws Exception {
        detectionCache.put(cameraId, detectionQuota);
        return detectionQuota;
    }

    private BillingInfo cacheConfig(
            final long cameraId, final BillingInfo cameraWallet) throws Exception {
        configCache.put(cameraId, cameraWallet);
        return cameraWallet;
    }

    /**
     * The void helpers serve as doAfterSuccess consumers, where a return value would be ignored.
     */
    private void cacheInfo(
            final long cameraId, final AudioCapability capabilities) throws Exception {
        cameraInfoCache.put(cameraId, capabilities);
    }

    private void cacheSettings(
            final long cameraId, final PtzCapability supportedSettings) throws Exception {
        settingsCache.put(cameraId, supportedSettings);
    }

    private ClvrStatus cacheSubscriptionCapabilities(
            final ClvrStatus subscriptionCapabilities) throws Exception {
        this.subscriptionCapabilities = subscriptionCapabilities;
        return subscriptionCapabilities;
    }

    private VideoCapabilities cacheLimits(
            final long cameraId, final VideoCapabilities clvrPackageUsage) throws Exception {
        limitsCache.put(cameraId, clvrPackageUsage);
        return clvrPackageUsage;
    }

    private void cacheStatus(
            final long cameraId, final MotionCapability status) throws Exception {
        statusCache.put(cameraId, status);
    }
}
