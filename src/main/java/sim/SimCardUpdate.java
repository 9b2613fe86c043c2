package sim;

import com.google.gson.annotations.SerializedName;

/** The APN setting chosen for a camera's SIM card, and the SIM status to record with it. */
public class SimCardUpdate {
    @SerializedName("apn")
    private Apn apn;

    @SerializedName("simStatus")
    private String simStatus;

    public SimCardUpdate(Apn apn, String simStatus) {
        this.apn = apn;
        this.simStatus = simStatus;
    }
}
