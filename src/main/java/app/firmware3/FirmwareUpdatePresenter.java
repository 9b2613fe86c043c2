package app.firmware3;

/**
 * Drives the firmware update screen from start until stop.
 */
public interface FirmwareUpdatePresenter {

    /** Asks the cloud to install the offered firmware on the camera. */
    void startUpgrade();

    void start();

    void stop();

}
