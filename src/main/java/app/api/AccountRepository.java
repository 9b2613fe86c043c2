/*
 * Declares the account operations the app calls, each returning an RxJava Single for reads or a
 * Completable for writes, so nothing runs until a caller subscribes.
 */
package app.api;

import io.reactivex.Completable;
import io.reactivex.Single;

import account.model.RegistrationRequest;
import account.model.UserProfile;

import rights.UserRights;

import user.CameraSlots;
import user.FeatureFlags;
import user.UserStatus;

public interface AccountRepository {
    Single<UserProfile> getAccount();

    Single<FeatureFlags> getFeatureFlags();

    Single<UserRights> getRights();

    Single<UserStatus> getStatus();

    Completable logout();

    Single<RegistrationRequest> getDetails();

    Single<CameraSlots> getCameraSlots();

    Completable updateFirstName(String firstName);

    /**
     * Takes the helpdesk flag, an expiration date as a string and a video flag together, so one
     * call sets all three values at once.
     */
    Completable updateHelpdesk(boolean enabled, String expirationDate, boolean showVideo);

    Completable updatePassword(String password);

    Completable updateCountry(String country);

    Completable updateEmail(String email);

    Completable sendRegistrationEmail(String email);

    Completable updatePhone(String phone);

    Completable updateLastName(String lastName);

    Completable updateProfile(String firstName, String lastName, String phone, String companyName, String country);

    Completable updateCompanyName(String companyName);

    Single<Boolean> verifyPassword(String password);
}
