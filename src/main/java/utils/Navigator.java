package utils;

import android.content.Context;
import android.widget.Toast;

import java.io.IOException;
import java.util.concurrent.CancellationException;

/** Small helpers for screen flows. */
public final class Navigator {

    private Navigator() {
    }

    /** True when the error only says that the request was cancelled (OkHttp reports "Canceled"). */
    public static boolean isCancellation(Throwable throwable) {
        return throwable instanceof CancellationException
                || (throwable instanceof IOException && "Canceled".equals(throwable.getMessage()));
    }

    /** Shows the message to the user for a few seconds. */
    public static void showMessage(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }
}
