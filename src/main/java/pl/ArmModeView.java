package pl;

import java.util.List;

import app.camera2.Camera;

/** The arm-mode screen as its presenter sees it. */
public interface ArmModeView {
    /** Shows the modes the user can pick. */
    void showArmModes(List<Camera.ArmMode> armModes);

    /** Shows the camera's current mode. */
    void showArmMode(Camera.ArmMode armMode);

    /** Closes the progress shown while a switch runs. */
    void dismissProgress();

    /** Tells the user the switch failed. */
    void showSwitchError();
}
