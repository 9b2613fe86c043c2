package camera;

/** A camera's answer to the serial-number request during setup (api/serial: {"serialNumber": ...}; Gson model). */
public class DeviceSerialNumberResponse {

    public String serialNumber;

    public String getSerialNumber() {
        return serialNumber;
    }
}
