/*
 * Holds a mutable pair of long bounds, a minimum and a maximum, with getters and setters; nothing
 * checks that the minimum stays at or below the maximum.
 */
package com.zenvalin.mobile_sdk.media_client.media.player.buffered;

/**
 * Interval class
 * <p>
 * Holds a minimum and a maximum interval
 */
public class Interval {

    private long _minInterval;
    private long _maxInterval;

    public Interval(long minInterval, long maxInterval) {
        _minInterval = minInterval;
        _maxInterval = maxInterval;
    }

    public long getMaxInterval() {
        return _maxInterval;
    }

    public long getMinInterval() {
        return _minInterval;
    }

    public void setMaxInterval(long maxInterval) {
        _maxInterval = maxInterval;
    }

    public void setMinInterval(long minInterval) {
        _minInterval = minInterval;
    }

}
