package camera;

/** A camera's answer to the serial-number request during setup; callers only wait for it to arrive (Gson model). */
public class DeviceSerialNumberResponse {
}
