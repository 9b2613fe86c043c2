package meta;

/** The details of a device, which Registry.getDescriptor describes. */
public interface DeviceDetails {
}
