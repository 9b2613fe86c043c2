package model;

/** A UPnP device this app itself provides. */
public interface LocalDevice extends Device {
}
