package settings;

import com.google.gson.annotations.SerializedName;

/** The user name and password of a camera's local stream, from rest/v2.2/cameras/{id}/connection/credentials (Gson model). */
public class ConnectionCredentials {

    @SerializedName("username")
    public String username;
    @SerializedName("password")
    public String password;

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }
}
