/*
 * Retrofit interface that maps each account call to an HTTP request on the users/self and
 * accounts/self resources. Retrofit generates the implementation from these annotations, and
 * RetrofitAccountRepository wraps it with threading and retries. Reads return a Single with the
 * decoded body, and writes return a Completable that finishes on a success status. Each endpoint
 * is pinned to its own API version prefix.
 */
package app.api;

import io.reactivex.Completable;
import io.reactivex.Single;

import java.util.Map;

import account.model.LoginRequest;
import account.model.RegistrationRequest;
import account.model.UserProfile;

import rights.UserRights;

import user.CameraSlots;
import user.FeatureFlags;
import user.UserStatus;

import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.PATCH;
import retrofit2.http.POST;

public interface AccountService {
    String API_V2_1 = "/rest/v2.1";
    String API_V2_3 = "/rest/v2.3";
    String API_V2_4 = "/rest/v2.4";

    /**
     * This path has no leading slash, so Retrofit resolves it relative to the base URL's path. The
     * prefixed paths below start with a slash and resolve from the host root instead.
     */
    @POST("rest/v2.0/passwordResets")
    Completable resetPassword(@Header("Authorization") String credentials, @Body Map<String, String> encryptedEmail);

    @PATCH(API_V2_3 + "/users/self/credentials")
    Completable updateCredentials(@Body LoginRequest request);

    @PATCH(API_V2_3 + "/users/self/details")
    Completable updateDetails(@Body RegistrationRequest request);

    @PATCH(API_V2_3 + "/users/self")
    Completable updateAccount(@Body UserProfile profile);

    @PATCH(API_V2_4 + "/users/self/status")
    Completable updateStatus(@Body UserStatus status);

    /**
     * The password travels in a request header named password, not in a body.
     */
    @GET(API_V2_3 + "/users/self/credentials")
    Single<LoginRequest> getCredentials(@Header("password") String password);

    @GET(API_V2_3 + "/users/self")
    Single<UserProfile> getAccount();

    @GET(API_V2_4 + "/users/self/featureFlags")
    Single<FeatureFlags> getFeatureFlags();

    @GET(API_V2_1 + "/users/self/rights")
    Single<UserRights> getRights();

    @GET(API_V2_4 + "/users/self/status")
    Single<UserStatus> getStatus();

    @DELETE(API_V2_1 + "/users/self/tokens/current")
    Completable logout();

    @GET(API_V2_3 + "/users/self/details")
    Single<RegistrationRequest> getDetails();

    @GET(API_V2_1 + "/accounts/self/subscription/cameraslots")
    Single<CameraSlots> getCameraSlots();
}
