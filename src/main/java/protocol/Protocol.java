package protocol;

/** A protocol a Registry routes to. */
public interface Protocol {
}
