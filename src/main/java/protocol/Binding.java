package protocol;

/** A binding a Registry reserves and releases. */
public interface Binding {
}
