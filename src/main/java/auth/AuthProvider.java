package auth;

import com.zenvalin.mobile_sdk.camera_core.auth.AccessTokenProvider;

/** Hands the SDK (streamer, camera wizard, sniffer) the logged-in user's access token. */
public class AuthProvider implements AccessTokenProvider {

    @Override
    public String getAccessToken() {
        return AuthHeaders.getToken();
    }
}
