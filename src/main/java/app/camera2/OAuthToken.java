/*
 * Gson model of an OAuth token response using the access_token, refresh_token and expires_in keys.
 */
package app.camera2;

import com.google.gson.annotations.SerializedName;

import androidx.annotation.NonNull;

public class OAuthToken {
    @SerializedName("access_token")
    public String accessToken;

    @SerializedName("refresh_token")
    public String refreshToken;
    /**
     * Kept as received; nothing here turns it into an absolute expiry time, and there is no setter
     * for it after construction.
     */
    @SerializedName("expires_in")
    public long expiresIn;

    /**
     * This constructor leaves refreshToken null and expiresIn at 0.
     */
    public OAuthToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public OAuthToken(String accessToken, String refreshToken, long expiresIn) {
        this.accessToken = accessToken;
        this.refreshToken = refreshToken;
        this.expiresIn = expiresIn;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public long getExpiresIn() {
        return expiresIn;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    /**
     * Treats both null and the empty string as having no access token.
     */
    public boolean hasAccessToken() {
        return accessToken != null && !accessToken.isEmpty();
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }

    @NonNull
    @Override
    public String toString() {
        return "OAuthToken{" +
                "_accessToken='" + accessToken + '\'' +
                ", _refreshToken='" + refreshToken + '\'' +
                ", _expiresIn=" + expiresIn +
                '}';
    }
}
