/*
 * Fetches OAuth2 tokens by posting form fields to the oauth2/token endpoint through a TokenApi
 * that Retrofit builds. Each grant method passes its grant type and name/value pairs to grant,
 * which builds the form and subscribes the call on the io scheduler. Unlike RetrofitOtherService,
 * no retry is added.
 */
package oauth;

import java.util.HashMap;
import java.util.Map;

import app.camera2.OAuthToken;
import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;
import retrofit2.Retrofit;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/** {@link OAuth2Service} over Retrofit: every grant is a form POST to the token endpoint. */
public class RetrofitOAuth2Service implements OAuth2Service {

    public interface TokenApi {
        @FormUrlEncoded
        @POST("oauth2/token")
        Single<OAuthToken> token(@FieldMap Map<String, String> fields);
    }

    public final TokenApi api;

    public RetrofitOAuth2Service(Retrofit retrofit) {
        this.api = retrofit.create(TokenApi.class);
    }

    @Override
    public Single<OAuthToken> login(String username, String password) {
        return grant("password", "username", username, "password", password);
    }

    @Override
    public Single<OAuthToken> requestClientToken() {
        return grant("client_credentials");
    }

    @Override
    public Single<OAuthToken> exchangeCode(String code) {
        return grant("authorization_code", "code", code);
    }

    @Override
    public Single<OAuthToken> refresh(String refreshToken) {
        return grant("refresh_token", "refresh_token", refreshToken);
    }

    /**
     * The fields alternate names and values: grant("refresh_token", "refresh_token", t) gives the
     * form {grant_type=refresh_token, refresh_token=t}. An odd count makes fields[i + 1] throw
     * ArrayIndexOutOfBoundsException.
     */
    private Single<OAuthToken> grant(String grantType, String... fields) {
        Map<String, String> form = new HashMap<>();
        form.put("grant_type", grantType);
        for (int i = 0; i < fields.length; i += 2) {
            form.put(fields[i], fields[i + 1]);
        }
        return api.token(form).subscribeOn(Schedulers.io());
    }
}
