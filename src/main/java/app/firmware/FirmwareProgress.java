/*
 * Gson model of a download's byte counts, turned into a whole percentage.
 */
package app.firmware;

import com.google.gson.annotations.SerializedName;

public class FirmwareProgress {

    @SerializedName("current")
    public long currentBytes;

    @SerializedName("total")
    public long totalBytes;

    public int getPercentage() {
        // Example: 512 of 2048 bytes gives 25.0, then 25; the int cast truncates, so 99.9 becomes
        // 99.
        return (int) (currentBytes * 100d / totalBytes);
    }
}
