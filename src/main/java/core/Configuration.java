package core;

/** The configuration of the UPnP stack. */
public interface Configuration {
}
