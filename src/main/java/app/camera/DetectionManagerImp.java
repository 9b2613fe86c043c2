/*
 * Reads and writes a camera's detection settings as one integer bitmask. getLevel fetches the
 * camera's DetectionCapabilities, queries each supported detection from DetectionService, combines
 * the answers with Single.zip and packs them with combineDetectionFlags. setLevel takes a single
 * bit or its complement and turns it into one enable or disable call. checkLevelEnabled reports
 * whether bit 4 is set and queries the detections only when the camera has an alarm.
 */
package app.camera;

import com.norlenex.nubo.application.M2Application;

import app.contract.LevelRepository;

import detection.DetectionService;

import io.reactivex.Completable;
import io.reactivex.Single;
import io.reactivex.SingleSource;

import detectionmodel.AlarmState;
import detection.DetectionCapabilities;
import detectionmodel.FaceState;
import detectionmodel.HumanState;
import detectionmodel.MotionState;
import detectionmodel.PersonState;

public class DetectionManagerImp implements LevelRepository {
    /**
     * Bit layout, as the detection screens read it: 0 sound, 1 motion, 2 infrared, 3 doorbell,
     * 4 alarm enabled, 5 alarm active, 6 face, 7 human, 8 person.
     */
    public static final int BIT_0 = 0x01;

    /**
     * Each NOT_ constant has every bit set except its own; for example, NOT_BIT_0 is -2 as an int.
     * setLevel reads these values as disable requests.
     */
    public static final int NOT_BIT_0 = ~BIT_0;
    public static final int BIT_1 = 0x02;
    public static final int NOT_BIT_1 = ~BIT_1;
    public static final int BIT_2 = 0x04;
    public static final int NOT_BIT_2 = ~BIT_2;
    public static final int BIT_3 = 0x08;
    public static final int NOT_BIT_3 = ~BIT_3;
    public static final int BIT_4 = 0x10;
    public static final int NOT_BIT_4 = ~BIT_4;
    public static final int BIT_5 = 0x20;
    public static final int NOT_BIT_5 = ~BIT_5;
    public static final int BIT_6 = 0x40;
    public static final int NOT_BIT_6 = ~BIT_6;
    public static final int BIT_7 = 0x80;
    public static final int NOT_BIT_7 = ~BIT_7;
    /**
     * BIT_8 lies above the first byte, so the mask needs nine bits; with every detection on and
     * the alarm active, the mask is 511.
     */
    public static final int BIT_8 = 0x100;
    public static final int NOT_BIT_8 = ~BIT_8;

    public final DetectionService detectionService;

    public DetectionManagerImp(DetectionService service) {
        this.detectionService = service;
    }

    /**
     * Receives the eight zipped values from queryFlags in parameter order. Every argument must be
     * non-null, because the Boolean arguments are unboxed and the state objects are dereferenced.
     */
    public static Integer combineDetectionFlags(Boolean sound, MotionState motionState, Boolean infrared,
                                                Boolean doorbell, FaceState faceState,
                                                HumanState humanState, PersonState personState,
                                                AlarmState alarmState) throws Exception {
        // The bits are disjoint, so addition equals OR. For example, motion and human enabled with
        // the alarm enabled and active gives 2 + 128 + 16 + 32 = 178.
        int outputFlag = (sound ? BIT_0 : 0) +
                (motionState.isEnabled() ? BIT_1 : 0) +
                (infrared ? BIT_2 : 0) +
                (doorbell ? BIT_3 : 0) +
                (faceState.isEnabled() ? BIT_6 : 0) +
                (humanState.isEnabled() ? BIT_7 : 0) +
                (personState.isEnabled() ? BIT_8 : 0);
        // Bit 5 is only set together with bit 4: an alarm that is active but disabled gives
        // neither bit.
        if (alarmState.isEnabled()) {
            outputFlag += BIT_4 + (alarmState.isActive() ? BIT_5 : 0);
        }
        return outputFlag;
    }

    @Override
    public Single<Integer> getLevel(long cameraId) {
        // Capabilities come first, so only supported detections are queried.
        return M2Application.getSubscriptionRepository()
                .getDetectionCapabilities(cameraId)
                .flatMap(caps -> queryFlags(cameraId, caps));
    }

    @Override
    public Completable setLevel(long cameraId, int levelMask) {
        // A single bit enables its detection, the bit's complement disables it.
        switch(levelMask) {
            case BIT_0:
                return detectionService.setEnabled(cameraId, "sound", true);
            case NOT_BIT_0:
                return detectionService.setEnabled(cameraId, "sound", false);
            case BIT_1:
                return detectionService.setMotionEnabled(cameraId, true);
            case NOT_BIT_1:
                return detectionService.setMotionEnabled(cameraId, false);
            case BIT_2:
                return detectionService.setEnabled(cameraId, "infrared", true);
            case NOT_BIT_2:
                return detectionService.setEnabled(cameraId, "infrared", false);
            case BIT_3:
                return detectionService.setEnabled(cameraId, "doorbell", true);
            case NOT_BIT_3:
                return detectionService.setEnabled(cameraId, "doorbell", false);
            case BIT_4:
                return detectionService.setAlarmEnabled(cameraId, true);
            case NOT_BIT_4:
                return detectionService.setAlarmEnabled(cameraId, false);
            case BIT_5:
                // Bit 5 and its complement change only the last argument of setAlarmMode; the
                // middle argument is true in both cases.
                return detectionService.setAlarmMode(cameraId,true, true);
            case NOT_BIT_5:
                return detectionService.setAlarmMode(cameraId, true, false);
            case BIT_6:
                return detectionService.setFaceEnabled(cameraId, true);
            case NOT_BIT_6:
                return detectionService.setFaceEnabled(cameraId, false);
            case BIT_7:
                return detectionService.setHumanEnabled(cameraId, true);
            case NOT_BIT_7:
                return detectionService.setHumanEnabled(cameraId, false);
            case BIT_8:
                return detectionService.setPersonEnabled(cameraId, true);
            case NOT_BIT_8:
                return detectionService.setPersonEnabled(cameraId, false);
            // Any other value, such as 3 (two bits together) or 0, gives a failing Completable
            // rather than an exception thrown by this call.
            default:
                return Completable.error(new IllegalArgumentException("Unsupported mask: " + levelMask));
        }
    }

    @Override
    public Single<Boolean> checkLevelEnabled(long cameraId) {
        // When the camera has an alarm, capabilities are fetched twice: once here and once more
        // inside getLevel.
        return M2Application.getSubscriptionRepository()
                .getDetectionCapabilities(cameraId)
                .flatMap(dt -> queryOptionalFlags(cameraId, dt))
                .map(DetectionManagerImp::isBit4Set);
    }

    @Override
    public void start() {
    }

    @Override
    public void stop() {
    }

    @Override
    public void release() {
    }

    /**
     * Unsupported detections are filled with disabled states, so the zip still gets eight values
     * and their bits stay 0.
     */
    private SingleSource<Integer> queryFlags(final long cameraId, final DetectionCapabilities caps) throws Exception {
        // zip passes values by position, so the sources must stay in combineDetectionFlags'
        // parameter order: sound, motion, infrared, doorbell, face, human, person, alarm. If any
        // source fails, the zipped Single fails and no mask is produced.
        return Single.zip(
                caps.isSoundSupported()
                        ? detectionService.isEnabled(cameraId, "sound")
                        : Single.just(false),
                caps.isVideoMotionSupported()
                        ? detectionService.getMotionState(cameraId)
                        : Single.just(new MotionState(false)),
                caps.isInfraredSupported()
                        ? detectionService.isEnabled(cameraId, "infrared")
                        : Single.just(false),
                caps.hasDoorbellDetection()
                        ? detectionService.isEnabled(cameraId, "doorbell")
                        : Single.just(false),
                caps.hasFace()
                        ? detectionService.getFaceState(cameraId)
                        : Single.just(new FaceState(false)),
                caps.hasHuman()
                        ? detectionService.getHumanState(cameraId)
                        : Single.just(new HumanState(false)),
                caps.isPersonDetectionSupported()
                        ? detectionService.getPersonState(cameraId)
                        : Single.just(new PersonState(false)),
                caps.hasAlarm()
                        ? detectionService.getAlarmState(cameraId)
                        : Single.just(new AlarmState(false, false)),
                DetectionManagerImp::combineDetectionFlags
        );
    }

    /**
     * Example: 178 & 16 is 16, so the result is true; for 2 the result is 0, so it is false.
     */
    public static Boolean isBit4Set(Integer flag) throws Exception {
        return (flag & BIT_4) == BIT_4;
    }

    private SingleSource<Integer> queryOptionalFlags(final long cameraId, final DetectionCapabilities caps) throws Exception {
        // The 0 used when the camera has no alarm makes isBit4Set return false without any
        // DetectionService call.
        return caps.hasAlarm()
                ? getLevel(cameraId)
                : Single.just(0);
    }
}
