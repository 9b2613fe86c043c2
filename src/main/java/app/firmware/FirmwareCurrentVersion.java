/*
 * Immutable Gson model holding one firmware version string, read from the JSON field
 * currentVersion.
 */
package app.firmware;

import com.google.gson.annotations.SerializedName;

public final class FirmwareCurrentVersion {

    @SerializedName("currentVersion")
    public final String currentVersion;

    public FirmwareCurrentVersion(String currentVersion) {
        this.currentVersion = currentVersion;
    }
}
