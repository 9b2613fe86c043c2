/*
 * Holds a Gson-serialized time window covering the 24 hours up to a given moment, as two UTC
 * strings.
 */
package timeutil;

import com.zenvalin.mobile_sdk.camera_core.util.Utils;
import com.google.gson.annotations.SerializedName;

public class TimeRange {

    /**
     * 24 * 60 * 60 * 1000 = 86,400,000 ms, small enough that the int multiplication does not
     * overflow.
     */
    public static final long MILLIS_PER_DAY = 24 * 60 * 60 * 1000;

    @SerializedName("minTimestamp")
    public final String minTime;

    @SerializedName("maxTimestamp")
    public final String maxTime;

    /**
     * maxTime is nowMillis and minTime is exactly one day earlier, both turned into UTC strings by
     * Utils.msToUtc.
     */
    public TimeRange(long nowMillis) {
        this.maxTime = Utils.msToUtc(nowMillis);
        this.minTime = Utils.msToUtc(nowMillis - MILLIS_PER_DAY);
    }

}
