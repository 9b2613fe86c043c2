package api;

/** Receives the outcome of an asynchronous call: the result, or a failure without details. */
public interface ApiCallback<T> {

    void onSuccess(T result);

    void onFailure();
}
