package factory;

/** Makes the protocols of a Registry. */
public interface ProtocolFactory {
}
