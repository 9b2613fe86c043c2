/*
 * Serves camera capability and billing data as Rx Singles. Audio, PTZ and motion capabilities are
 * keyed by Camera; billing, video and detection data by device id; ClvrStatus takes no argument.
 * getSubscription alone answers synchronously.
 */
package app.contract;

import app.camera2.Camera;
import billing.BillingInfo;
import video.VideoCapabilities;
import io.reactivex.Single;
import billing.ClvrStatus;
import camera.Subscription;
import capability.AudioCapability;
import capability.MotionCapability;
import capability.PtzCapability;
import detection.DetectionCapabilities;

public interface SubscriptionRepository extends Lifecycle {
    /**
     * The result is an AudioCapability; likewise getSubscriptionPlan yields a PtzCapability and
     * getRenewalInfo a MotionCapability, so go by the return types.
     */
    Single<AudioCapability> getSubscriptionState(Camera device);

    Single<PtzCapability> getSubscriptionPlan(Camera device);

    Single<BillingInfo> getBilling(long deviceId);

    Single<ClvrStatus> getSubscriptionCapabilities();

    Single<VideoCapabilities> getVideoCapabilities(long deviceId);

    Single<MotionCapability> getRenewalInfo(Camera device);

    Single<DetectionCapabilities> getDetectionCapabilities(long deviceId);

    /**
     * The camera's subscription as the cloud last answered it; null when it could not be loaded.
     */
    Subscription getSubscription(long deviceId);
}
