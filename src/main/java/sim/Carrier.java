package sim;

import com.google.gson.annotations.SerializedName;

/** A mobile carrier that the cloud knows, in one country, with its APN settings. */
public class Carrier {
    @SerializedName("name")
    private String name;

    @SerializedName("country")
    private String country;

    @SerializedName("apns")
    private Apn[] apns = new Apn[0];

    public String getCountry() {
        return country;
    }

    public Apn[] getApns() {
        return apns;
    }

    /** Shown in the carrier spinner. */
    @Override
    public String toString() {
        return name;
    }
}
