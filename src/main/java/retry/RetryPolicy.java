package retry;

import java.io.IOException;

import io.reactivex.functions.BiPredicate;

/**
 * Retry rule for REST calls: up to three more tries, and only after a network failure; an HTTP
 * error answer is final.
 */
public class RetryPolicy implements BiPredicate<Integer, Throwable> {

    public static final int MAX_RETRIES = 3;

    @Override
    public boolean test(Integer attempt, Throwable error) {
        return attempt <= MAX_RETRIES && error instanceof IOException;
    }
}
