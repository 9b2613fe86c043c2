package subscription;

import billing.BillingInfo;
import billing.ClvrStatus;

import camera.Subscription;

import capability.AudioCapability;
import capability.MotionCapability;
import capability.PtzCapability;

import io.reactivex.Single;

import video.VideoCapabilities;

/** The cloud's subscription service, reached through ApiFacade.getCloudApi(): what the account's plan lets each camera do. */
public interface SubscriptionService {

    /** The camera's general capabilities. */
    Single<MotionCapability> getRenewalInfo(long cameraId);

    /** Whether the account has cloud recording (CLVR). */
    Single<ClvrStatus> getSubscriptionCapabilities();

    Single<VideoCapabilities> getVideoCapabilities(long cameraId);

    Single<BillingInfo> getCameraConfig(long cameraId);

    Single<PtzCapability> getPtzCapability(long cameraId);

    Single<AudioCapability> getAudioCapability(long cameraId);

    /** The subscription (plan) the camera runs on. */
    Single<Subscription> getSubscription(long cameraId);
}
