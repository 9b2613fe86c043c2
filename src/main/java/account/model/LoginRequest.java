/*
 * Holds login data for JSON mapping with Gson: the credentials object is written and read under
 * the key "usernameAndPassword", next to a plain integer error code. Callers build it through
 * Builder, which sets only a password and an error code. The user id and email inside the
 * credentials are filled only by later assignment, such as deserialization. The getters turn
 * missing credentials into null or -1 instead of throwing.
 */
package account.model;

import com.google.gson.annotations.SerializedName;

public class LoginRequest {
    public static final int ERROR_CODE_3 = 3;
    public static final int ERROR_CODE_8 = 8;
    @SerializedName("usernameAndPassword")
    public Credentials credentials;
    public int errorCode;

    /**
     * Reads email, since there is no separate username field; returns null when there are no
     * credentials or the email was never assigned.
     */
    public String getUsername() {
        return (credentials != null) ? credentials.email : null;
    }

    public int getErrorCode() {
        return errorCode;
    }

    /**
     * Falls back to -1 when either credentials or its boxed userId is null, so callers get a
     * primitive without unboxing a null.
     */
    public int getUserId() {
        return (credentials != null && credentials.userId != null) ?
                credentials.userId : -1;
    }

    /**
     * A null password leaves credentials null, so the whole "usernameAndPassword" object is absent
     * and the getters return their fallbacks.
     */
    public LoginRequest(String password, int errorCode) {
        if(password != null) {
            this.credentials = new Credentials(password);
        }
        this.errorCode = errorCode;
    }

    /**
     * Inner (non-static) class, so each instance is tied to its enclosing LoginRequest; its
     * constructor fills only the password.
     */
    public class Credentials {
        @SerializedName("userId")
        public Integer userId;
        @SerializedName("email")
        public String email;
        @SerializedName("password")
        public String password;

        public Credentials(String password) {
            this.password = password;
        }
    }

    public static class Builder {
        public String password;
        /**
         * Starts at -1, so a build() without errorCode(...) yields -1 rather than 0.
         */
        public int errorCode = -1;
        public LoginRequest build() {
            return new LoginRequest(password, errorCode);
        }

        public Builder errorCode(int errorCode) {
            this.errorCode = errorCode;
            return this;
        }

        public Builder password(String password) {
            this.password = password;
            return this;
        }
    }
}
