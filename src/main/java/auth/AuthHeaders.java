package auth;

import android.text.TextUtils;

import com.norlenex.nubo.application.M2Application;

import java.util.Collections;
import java.util.Map;

/**
 * Holds the tokens that requests are authorized with and builds their Authorization header: the
 * user's access token for {@link AuthType#User}, the app's client token otherwise.
 */
public final class AuthHeaders {

    public static final String AUTHORIZATION = "Authorization";

    private static volatile String userToken;
    private static volatile String clientToken;

    private AuthHeaders() {
    }

    public static void setToken(String token) {
        userToken = token;
    }

    /** The user's access token that User requests are sent with, or null before a login. */
    public static String getToken() {
        return userToken;
    }

    /** Takes the client token that the authorization manager holds now. */
    public static void update() {
        clientToken = M2Application.authManager().getAccessToken();
    }

    /** The Authorization header value, or null when there is no token for that type. */
    public static String create(AuthType type) {
        String token = type == AuthType.User ? userToken : clientToken;
        return TextUtils.isEmpty(token) ? null : "Bearer " + token;
    }

    public static Map<String, String> getHeaders(AuthType type) {
        String value = create(type);
        return value == null ? Collections.emptyMap() : Collections.singletonMap(AUTHORIZATION, value);
    }
}
