package detection;

import detectionmodel.AlarmState;
import detectionmodel.FaceState;
import detectionmodel.HumanState;
import detectionmodel.MotionState;
import detectionmodel.PersonState;

import io.reactivex.Completable;
import io.reactivex.Single;

/** A camera's detections on the cloud: what it supports, and reading and switching each detection and its alarm. */
public interface DetectionService {

    Single<DetectionCapabilities> getDetectionCapabilities(long cameraId);

    Single<MotionState> getMotionState(long cameraId);

    Single<FaceState> getFaceState(long cameraId);

    Single<HumanState> getHumanState(long cameraId);

    Single<PersonState> getPersonState(long cameraId);

    Single<AlarmState> getAlarmState(long cameraId);

    Completable setMotionEnabled(long cameraId, boolean enabled);

    Completable setFaceEnabled(long cameraId, boolean enabled);

    Completable setHumanEnabled(long cameraId, boolean enabled);

    Completable setPersonEnabled(long cameraId, boolean enabled);

    /** Switches the alarm on or off and leaves its active flag as it is. */
    Completable setAlarmEnabled(long cameraId, boolean enabled);

    /** Sets both the alarm's enabled and active flags. */
    Completable setAlarmMode(long cameraId, boolean enabled, boolean active);

    /** Whether the detection of that kind (sound, infrared, doorbell) is on. */
    Single<Boolean> isEnabled(long cameraId, String kind);

    Completable setEnabled(long cameraId, String kind, boolean enabled);
}
