/*
 * Account contract on top of Lifecycle: logout completes as an Rx Completable, and the other three
 * calls return plain values or nothing.
 */
package app.contract;

import io.reactivex.Completable;

public interface AccountRepository extends Lifecycle {
    Completable logout();

    void changePassword(String oldPassword, String newPassword);

    void setLoggedIn(boolean loggedIn);

    boolean isRegistered();
}
