package resource;

/** A resource a Registry serves under a URI path. */
public interface Resource {
}
