package settings;

import com.google.gson.annotations.SerializedName;

/** A camera's connection details, from rest/v2.2/cameras/{id}/connection/details: the password of its Wi-Fi (Gson model). */
public class ConnectionDetails {

    @SerializedName("password")
    public String password;

    public String getPassword() {
        return password;
    }
}
