package logging;

import io.reactivex.functions.Consumer;

/** Logs the error that ends an Rx call, for use as doOnError(ErrorLogger.INSTANCE). */
public enum ErrorLogger implements Consumer<Throwable> {
    INSTANCE;

    public static final String TAG = "ErrorLogger";

    @Override
    public void accept(Throwable throwable) {
        Logger2.error(TAG, "Request failed: " + throwable.getMessage(), throwable);
    }
}
