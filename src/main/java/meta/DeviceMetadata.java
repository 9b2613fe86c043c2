package meta;

/** Metadata a Registry keeps for a device. */
public interface DeviceMetadata {
}
