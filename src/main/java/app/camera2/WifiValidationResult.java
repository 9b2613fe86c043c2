package app.camera2;

import com.google.gson.annotations.SerializedName;

/** The camera's check of a Wi-Fi password: status 0 means the password is right. */
public class WifiValidationResult {
    @SerializedName("status")
    private int status;

    public int getStatus() {
        return status;
    }
}
