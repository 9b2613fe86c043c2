/*
 * Implements the account repository on top of the Retrofit-generated AccountService. Each method
 * builds a request body if one is needed, issues the call, moves the subscription onto the RxJava
 * io scheduler and resubscribes on failure under a fresh RetryPolicy. Single-field updates build a
 * body with just that field and send it to the users/self, details, credentials or status
 * endpoint. Password verification also turns a 400 response into a value and maps the result to a
 * Boolean through the two static helpers.
 */
package app.api;

import com.google.gson.Gson;

import io.reactivex.Completable;
import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.util.Collections;
import java.util.Map;

import account.model.LoginRequest;
import account.model.RegistrationRequest;
import account.model.UserProfile;

import app.model.ApiError;

import auth.AuthHeaders;
import auth.AuthType;

import retry.RetryPolicy;

import rights.UserRights;

import user.CameraSlots;
import user.FeatureFlags;
import user.UserStatus;

import okhttp3.ResponseBody;

import retrofit2.HttpException;
import retrofit2.Retrofit;

public class RetrofitAccountRepository implements AccountRepository {
    /**
     * Created once from the Retrofit instance passed to the constructor; every repository method
     * goes through it.
     */
    public AccountService service;

    public RetrofitAccountRepository(Retrofit retrofit) {
        this.service = retrofit.create(AccountService.class);
    }

    /**
     * Used as an onErrorReturn mapper. A 400 HttpException with an error body becomes a
     * LoginRequest carrying the code that Gson parses from that body into ApiError. Every other
     * error, including a 400 without a body, is wrapped in an IOException and thrown, so the
     * stream still fails.
     */
    public static LoginRequest toCredentialsError(Throwable throwable) throws Exception {
        if (throwable instanceof HttpException) {
            HttpException error = (HttpException) throwable;
            if (error.code() == 400 /* Bad Request */) {
                Gson gson = new Gson();
                ResponseBody errorResponse = error.response().errorBody();
                if (errorResponse != null) {
                    // Only the code of the parsed ApiError reaches the caller; its title and
                    // detail are dropped.
                    ApiError apiError = gson.fromJson(errorResponse.string(), ApiError.class);
                    return new LoginRequest.Builder().errorCode(apiError.code).build();
                }
            }
        }

        throw new IOException(throwable);
    }

    /**
     * Returns false only when the error code is exactly 8; any other code, including one on a
     * successful response, yields true.
     */
    public static Boolean isNotPending(LoginRequest result) throws Exception {
        return result.getErrorCode() != 8;
    }

    @Override
    public Single<UserProfile> getAccount() {
        // retry sits after subscribeOn, so each retry resubscribes to the whole chain and repeats
        // the HTTP request on the io scheduler.
        return service.getAccount().subscribeOn(Schedulers.io()).retry(new RetryPolicy());
    }

    @Override
    public Single<FeatureFlags> getFeatureFlags() {
        return service.getFeatureFlags().subscribeOn(Schedulers.io()).retry(new RetryPolicy());
    }

    @Override
    public Single<UserRights> getRights() {
        return service.getRights().subscribeOn(Schedulers.io()).retry(new RetryPolicy());
    }

    @Override
    public Single<UserStatus> getStatus() {
        return service.getStatus().subscribeOn(Schedulers.io()).retry(new RetryPolicy());
    }

    @Override
    public Completable logout() {
        return service.logout().subscribeOn(Schedulers.io()).retry(new RetryPolicy());
    }

    @Override
    public Single<RegistrationRequest> getDetails() {
        return service.getDetails().subscribeOn(Schedulers.io()).retry(new RetryPolicy());
    }

    @Override
    public Single<CameraSlots> getCameraSlots() {
        return service.getCameraSlots().subscribeOn(Schedulers.io()).retry(new RetryPolicy());
    }

    @Override
    public Completable updateFirstName(String name) {
        // Only firstName is set on the builder, so the PATCH body carries just this one change.
        UserProfile account = new UserProfile.Builder().firstName(name).build();

        return service.updateAccount(account).subscribeOn(Schedulers.io()).retry(new RetryPolicy());
    }

    @Override
    public Completable updateHelpdesk(boolean enabled, String expirationDate, boolean showVideo) {
        UserStatus status = new UserStatus(enabled, expirationDate, showVideo);
        return service.updateStatus(status).subscribeOn(Schedulers.io()).retry(new RetryPolicy());
    }

    @Override
    public Completable updatePassword(String password) {
        LoginRequest credentials = new LoginRequest.Builder().password(password).build();
        return service.updateCredentials(credentials).subscribeOn(Schedulers.io()).retry(new RetryPolicy());
    }

    @Override
    public Completable updateCountry(String country) {
        RegistrationRequest request = new RegistrationRequest.Builder().country(country).build();
        return service.updateDetails(request).subscribeOn(Schedulers.io()).retry(new RetryPolicy());
    }

    @Override
    public Completable updateEmail(String email) {
        UserProfile account = new UserProfile.Builder().email(email).build();

        return service.updateAccount(account).subscribeOn(Schedulers.io()).retry(new RetryPolicy());
    }

    @Override
    public Completable sendRegistrationEmail(String email) {
        // The body is a single-entry map from email to the given address, sent to the password
        // reset endpoint with a Registration-type Authorization header.
        Map<String, String> data = Collections.singletonMap("email", email);

        return service.resetPassword(AuthHeaders.create(AuthType.Registration), data)
                .subscribeOn(Schedulers.io())
                .retry(new RetryPolicy());
    }

    @Override
    public Completable updatePhone(String phone) {
        RegistrationRequest request = new RegistrationRequest.Builder().phone(phone).build();
        return service.updateDetails(request).subscribeOn(Schedulers.io()).retry(new RetryPolicy());
    }

    @Override
    public Completable updateLastName(String name) {
        UserProfile account = new UserProfile.Builder().lastName(name).build();

        return service.updateAccount(account).subscribeOn(Schedulers.io()).retry(new RetryPolicy());
    }

    @Override
    public Completable updateProfile(String firstName, String lastName, String phone, String companyName, String country) {
        // Names go to users/self, while phone, company and country go to users/self/details, so
        // the profile needs two PATCH calls.
        UserProfile account = new UserProfile.Builder().firstName(firstName).lastName(lastName).build();
        RegistrationRequest request = new RegistrationRequest.Builder().phone(phone).companyName(companyName).country(country).build();

        // andThen sends the details PATCH only after the account PATCH completes, and a failure of
        // the first skips the second. Because retry wraps both calls, a retry after a details
        // failure sends the account PATCH again.
        return service.updateAccount(account)
                .andThen(service.updateDetails(request))
                .subscribeOn(Schedulers.io())
                .retry(new RetryPolicy());
    }

    @Override
    public Completable updateCompanyName(String name) {
        RegistrationRequest request = new RegistrationRequest.Builder().companyName(name).build();
        return service.updateDetails(request).subscribeOn(Schedulers.io()).retry(new RetryPolicy());
    }

    @Override
    public Single<Boolean> verifyPassword(String password) {
        // onErrorReturn comes before retry, so a 400 with an error body becomes a normal value and
        // is not retried. Only errors that toCredentialsError rethrows reach the retry policy. map
        // runs last, and once, on the final LoginRequest.
        return service.getCredentials(password)
                .onErrorReturn(RetrofitAccountRepository::toCredentialsError)
                .subscribeOn(Schedulers.io())
                .retry(new RetryPolicy())
                .map(RetrofitAccountRepository::isNotPending);
    }
}
