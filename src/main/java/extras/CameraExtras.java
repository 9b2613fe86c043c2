package extras;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

import sim.Carrier;

/** A camera's SIM card: its status, ICCID, data-usage support and the carriers it offers (Gson model). */
public class CameraExtras {

    /** For example "Auto", "Confirmed", "PinRequired", "OwnSimOldFirmware", or "No SIM Card" when the cloud has none. */
    @SerializedName("simStatus")
    public String simStatus;
    @SerializedName("iccid")
    public String iccid;
    @SerializedName("dataUsageAvailable")
    public boolean dataUsageAvailable;
    @SerializedName("simInfo")
    public SimInfo simInfo;
    @SerializedName("imsi")
    public String imsi;
    @SerializedName("carrier")
    public sim.Carrier carrier;
    /** The camera the SIM card sits in. */
    @SerializedName("cameraId")
    public long cameraId;

    public CameraExtras() {
    }

    public CameraExtras(String simStatus) {
        this.simStatus = simStatus;
    }

    public long getCameraId() {
        return cameraId;
    }

    @Nullable
    public String getSimStatus() {
        return simStatus;
    }

    @Nullable
    public String getIccid() {
        return iccid;
    }

    public boolean isDataUsageAvailable() {
        return dataUsageAvailable;
    }

    @Nullable
    public String getImsi() {
        return imsi;
    }

    /** The carrier the SIM card is registered with, or null when unknown. */
    @Nullable
    public sim.Carrier getCarrier() {
        return carrier;
    }

    /** Never null: a SIM without carrier information reads as one with no carriers. */
    @NonNull
    public SimInfo getSimInfo() {
        if (simInfo == null) {
            simInfo = new SimInfo();
        }
        return simInfo;
    }

    /** The SIM's carrier choices. */
    public static class SimInfo {

        @SerializedName("carriers")
        public Carrier[] carriers = new Carrier[0];

        public Carrier[] getCarriers() {
            return carriers;
        }
    }
}
