package util;

import java.util.concurrent.atomic.AtomicLong;

/** Helpers for counters kept in atomic longs. */
public final class Counters {

    private Counters() {
    }

    /** Raises the counter to the value if the value is higher, so the counter keeps the peak. */
    public static void update(AtomicLong counter, long value) {
        counter.accumulateAndGet(value, Math::max);
    }
}
