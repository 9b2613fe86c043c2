package registry;

/** Told of the devices a Registry adds and removes. */
public interface RegistryListener {
}
