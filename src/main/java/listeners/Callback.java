package listeners;

/** Told a result together with a second value about it (e.g. whether the work has finished). */
public interface Callback<A, B> {
    void onResult(A result, B extra);
}
