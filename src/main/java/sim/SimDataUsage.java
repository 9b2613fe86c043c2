package sim;

import com.google.gson.annotations.SerializedName;

/** A camera SIM card's mobile data use in the current billing period, from the cloud (Gson model). */
public class SimDataUsage {

    /** The data used so far, as the cloud formats it for display (e.g. "1.2 GB"). */
    @SerializedName("usedData")
    public String usedData;

    /** The period's data allowance, formatted for display. */
    @SerializedName("dataLimit")
    public String dataLimit;

    @SerializedName("elapsedDays")
    public int elapsedDays;

    @SerializedName("periodDays")
    public int periodDays;

    /** The period's allowance in bytes. */
    @SerializedName("totalDataAmount")
    public long totalDataAmount;

    /** What is left of the allowance, in bytes. */
    @SerializedName("remainingDataAmount")
    public long remainingDataAmount;

    public String getUsedData() {
        return usedData;
    }

    public String getDataLimit() {
        return dataLimit;
    }

    public int getElapsedDays() {
        return elapsedDays;
    }

    public int getPeriodDays() {
        return periodDays;
    }

    public long getTotalDataAmount() {
        return totalDataAmount;
    }

    public long getRemainingDataAmount() {
        return remainingDataAmount;
    }
}
