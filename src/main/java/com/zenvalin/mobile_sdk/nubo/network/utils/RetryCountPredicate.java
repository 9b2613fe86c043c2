package com.zenvalin.mobile_sdk.nubo.network.utils;

import io.reactivex.functions.BiPredicate;

/** Rx retry rule: retries any error up to maxRetries times, waiting delayMs before each new try. */
public class RetryCountPredicate implements BiPredicate<Integer, Throwable> {

    private final int maxRetries;
    private final long delayMs;

    public RetryCountPredicate(int maxRetries, long delayMs) {
        this.maxRetries = maxRetries;
        this.delayMs = delayMs;
    }

    @Override
    public boolean test(Integer attempt, Throwable error) throws Exception {
        if (attempt > maxRetries) {
            return false;
        }
        Thread.sleep(delayMs);
        return true;
    }
}
