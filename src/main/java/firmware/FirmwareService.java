package firmware;

import app.firmware.FirmwareVersionWrapper;

import io.reactivex.Completable;
import io.reactivex.Single;

import java.util.List;

/** The cameras' firmware versions on the cloud: current and offered version, and upgrade status. */
public interface FirmwareService {

    /** One entry per camera of the user. */
    Single<List<FirmwareVersionWrapper>> getAllFirmware();

    Single<FirmwareVersionWrapper> getFirmwareVersion(long cameraId);

    /** Starts installing the offered firmware on the camera. */
    Completable startUpdate(long cameraId);
}
