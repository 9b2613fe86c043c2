package sim;

import com.google.gson.annotations.SerializedName;

/** One access point (APN) setting of a mobile carrier: name, user name and password. */
public class Apn {
    @SerializedName("apn")
    private String apn;

    @SerializedName("username")
    private String username;

    @SerializedName("password")
    private String password;

    public Apn(String apn, String username, String password) {
        this.apn = apn;
        this.username = username;
        this.password = password;
    }

    /** Shown in the APN spinner. */
    @Override
    public String toString() {
        return apn;
    }
}
