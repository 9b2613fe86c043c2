package registry;

import java.net.URI;
import java.util.Collection;

import org.fourthline.cling.model.types.UDN;
import org.fourthline.cling.model.types.DeviceType;
import org.fourthline.cling.model.types.ServiceType;
import org.fourthline.cling.registry.RegistrationException;

import model.BitSourceCursor;
import model.DecodedSegment;
import model.Device;
import model.LocalDevice;
import model.RemoteDevice;
import protocol.Binding;
import protocol.Protocol;
import resource.Resource;

/** The UPnP device and service registry. */
public interface Registry {

  /** Pauses the registry. */
  void pause();

  /** Resumes the registry. */
  void resume();

  /** @return The protocol factory. */
  factory.ProtocolFactory getProtocolFactory();

  /** @return The transport layer. */
  core.TransportLayer getTransportLayer();

  /**
   * The configuration of the UPnP stack.
   *
   * @return The configuration of the UPnP stack.
   */
  core.Configuration getConfiguration();

  /** Add a protocol to this registry. */
  void addProtocol(Protocol protocol);

  /** Remove a protocol from this registry. */
  boolean removeProtocol(Protocol protocol);

  /**
   * Find a protocol in this registry.
   *
   * @param info Some routing information.
   */
  Protocol getProtocol(String info);

  /**
   * Check if any protocol can handle the stream input.
   *
   * @param data The stream input.
   * @return True if the data can be handled or false.
   */
  boolean handles(BitSourceCursor data);

  /**
   * Check if a protocol has been registered.
   *
   * @param protocol A protocol instance.
   * @return true if the protocol has been registered.
   */
  boolean hasProtocol(Protocol protocol);

  /** Add a binding to this registry. */
  void addBinding(Binding binding);

  /**
   * Reserve a binding.
   *
   * @param binding A binding.
   */
  void registerBinding(Binding binding);

  /**
   * Release the binding.
   *
   * @param binding A binding.
   */
  void releaseBinding(Binding binding);

  /** Unregister a binding from this registry. */
  void unregisterBinding(Binding binding);

  /**
   * Remove the binding from this registry.
   *
   * @param binding The binding to be removed.
   */
  void removeBinding(Binding binding);

  /**
   * Find a binding in this registry.
   *
   * @param info Some routing information.
   */
  Binding findBinding(String info);

  /**
   * Get a binding in this registry.
   *
   * @param noDescriptionInfo Some routing information.
   */
  Binding getBinding(String noDescriptionInfo);

  /**
   * Add a registry listener to this registry.
   *
   * @param listener the listener to be added.
   */
  void addRegistryListener(RegistryListener listener);

  /**
   * Remove a registry listener from this registry.
   *
   * @param listener the listener to be removed.
   */
  void removeRegistryListener(RegistryListener listener);

  /** @return The registered listeners. */
  Collection<RegistryListener> getRegistryListeners();

  /** @return All known devices. */
  Collection<Device> getDevices();

  /**
   * Returns every known device of the given device type.
   */
  Collection<Device> findDevicesByDeviceType(DeviceType deviceType);

  /**
   * Returns every known device offering a service of the given type.
   */
  Collection<Device> findDevicesByServiceType(ServiceType serviceType);

  /**
   * Looks up a device by identifier, taking the same correctVersion flag as the local and remote
   * lookups.
   */
  Device getDevice(UDN udn, boolean correctVersion);

  /**
   * Reports whether any device with this identifier is known.
   */
  boolean containsDevice(UDN udn);

  /**
   * Identifier lookup restricted to local devices.
   */
  LocalDevice findLocalDevice(UDN udn, boolean correctVersion);

  /**
   * Takes the device itself rather than an identifier.
   */
  boolean hasLocalDevice(LocalDevice localDevice);

  /**
   * Identifier lookup restricted to remote devices.
   */
  RemoteDevice getRemoteDevice(UDN udn, boolean correctVersion);

  /** @return All known remote devices. */
  Collection<RemoteDevice> getRemoteDevices();

  /**
   * Remote counterpart of hasLocalDevice, also taking the device itself.
   */
  boolean hasRemoteDevice(RemoteDevice device);

  /** Sets the metadata of a device. */
  void setDeviceMetadata(UDN deviceIdentity, meta.DeviceMetadata credentials);

  /**
   * Counterpart of setDeviceMetadata, keyed by the same identifier type.
   */
  meta.DeviceMetadata getDeviceMetadata(UDN udn);

  /** Get the descriptor for the given device details. */
  DecodedSegment getDescriptor(meta.DeviceDetails deviceDetails);

  /** Adds a local device. */
  void addLocalDevice(LocalDevice device) throws RegistrationException;

  /**
   * Adds a local device together with its metadata.
   *
   * @param device The device to be added
   * @param credentials The device metadata.
   */
  void addLocalDeviceWithMetadata(LocalDevice device, meta.DeviceMetadata credentials)
      throws RegistrationException;

  /**
   * Adds a remote device.
   */
  void addRemoteDevice(RemoteDevice device) throws RegistrationException;

  /** Removes a remote device. */
  boolean removeRemoteDevice(RemoteDevice device);

  /**
   * Adds a resource.
   *
   * @param resource A resource.
   */
  void addResource(Resource resource);

  /**
   * Counterpart of addResource, taking the resource itself rather than a path.
   */
  boolean containsResource(Resource resource);

  /** Removes all remote devices. */
  void removeAllRemoteDevices();

  /** Removes all local devices. */
  void removeAllLocalDevices();

  /** Shuts down the registry. */
  void shutdown();

  /** Starts maintenance. */
  void maintain();

  /**
   * Reports whether the registry is open; pause, resume and shutdown are the declared state
   * changes.
   */
  boolean isOpen();

  /** Sets expiration for the resource. */
  void setResourceExpiry(Resource svc, int expiration);

  /** Reports an error for a remote device. */
  void reportDeviceError(RemoteDevice errorItem, Exception ex);

  /** @return All resources of the given class. */
  <T extends Resource> Collection<T> getResources(Class<T> yourEyesBurnForOneClass);

  /** @param path A URI path. */
  Resource findResource(URI path) throws IllegalArgumentException;

  /** @param path A URI path. */
  <T extends Resource> T findResourceByType(Class<T> descendantType, URI path)
      throws IllegalArgumentException;

  /** @return All resources. */
  Collection<Resource> getResources();

  /** @return All local devices. */
  Collection<LocalDevice> getLocalDevices();
}
