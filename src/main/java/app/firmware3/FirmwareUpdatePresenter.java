package app.firmware3;

/**
 * Drives the firmware update screen from start until stop.
 */
public interface FirmwareUpdatePresenter {

    void cancelUpdate();

    void start();

    void stop();

}
