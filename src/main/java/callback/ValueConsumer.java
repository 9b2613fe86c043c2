package callback;

/** Receives one value, such as the item the user picked. */
public interface ValueConsumer<T> {

    void accept(T value);
}
