package oauth;

import app.camera2.OAuthToken;
import io.reactivex.Single;

/** The cloud's OAuth2 token endpoint: each call answers a new token. */
public interface OAuth2Service {

    /** Resource owner password grant. */
    Single<OAuthToken> login(String username, String password);

    /** Client credentials grant: a token for the app itself. */
    Single<OAuthToken> requestClientToken();

    /** Authorization code grant, for the code of an OAuth deep link. */
    Single<OAuthToken> exchangeCode(String code);

    /** Refresh token grant. */
    Single<OAuthToken> refresh(String refreshToken);
}
