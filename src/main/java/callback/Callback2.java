package callback;

/** Single-value result callback; {@link #accept} is a synonym of {@link #onResult}. */
@FunctionalInterface
public interface Callback2<T> {
    void onResult(T value);

    default void accept(T value) {
        onResult(value);
    }
}
