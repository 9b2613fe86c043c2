/*
 * Carries one geofence change for a camera: which camera, the transition code and the arm mode to
 * apply, all fixed at construction. The camera name is left null by the constructor and filled in
 * later through setCameraName, so readers should expect it may still be null. toString prints all
 * four fields for logging.
 */
package geofence;

import app.camera2.Camera;

public class GeofenceEvent {

    public final long _cameraId;
    public final int _transition;

    public final Camera.ArmMode _newArmStatus;
    public String _cameraName;

    public GeofenceEvent(long cameraId, int transitionType, Camera.ArmMode status) {
        _cameraId = cameraId;
        _transition = transitionType;
        _newArmStatus = status;
    }

    public long getCameraId() {
        return _cameraId;
    }

    public String getCameraName() {
        return _cameraName;
    }

    public Camera.ArmMode getNewArmStatus() {
        return _newArmStatus;
    }

    public int getTransition() {
        return _transition;
    }

    public void setCameraName(String cameraName) {
        _cameraName = cameraName;
    }

    @Override
    public String toString() {
        return "GeofenceEvent{" +
                "_cameraId=" + _cameraId +
                ", _transition=" + _transition +
                ", _newArmStatus=" + _newArmStatus +
                ", _cameraName='" + _cameraName + '\'' +
                '}';
    }
}
