package model;

/** A UPnP device a Registry knows. */
public interface Device {
}
