package model;

/** A UPnP device found on the network. */
public interface RemoteDevice extends Device {
}
