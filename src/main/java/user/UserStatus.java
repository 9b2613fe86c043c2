package user;

import androidx.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

/** Helpdesk (support) access to the account, the body of rest/v2.4/users/self/status (Gson model). */
public class UserStatus {

    /** Whether support may access the account. */
    @SerializedName("enabled")
    public boolean enabled;
    /** When the access ends, as the server formats dates; null for no end. */
    @SerializedName("expirationDate")
    public String expirationDate;
    /** Whether support may also watch video. */
    @SerializedName("showVideo")
    public boolean showVideo;

    public UserStatus(boolean enabled, @Nullable String expirationDate, boolean showVideo) {
        this.enabled = enabled;
        this.expirationDate = expirationDate;
        this.showVideo = showVideo;
    }

    public boolean isHelpdeskEnabled() {
        return enabled;
    }
}
