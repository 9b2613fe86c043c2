package core;

/** The transport a Registry sends through. */
public interface TransportLayer {
}
