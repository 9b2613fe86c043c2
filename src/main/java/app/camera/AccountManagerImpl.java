/*
 * Serves the signed-in user's profile to the connection contract, loading it once through the
 * account repository and then answering from memory. fetchSession keeps the first profile it
 * loads, getRetryCount and getStatusMessage map that profile to its account id and email, and
 * setAutoRetry and isConnected only store and return one flag.
 */
package app.camera;

import io.reactivex.Single;

import account.model.UserProfile;

import app.api.AccountRepository;

import app.contract.ConnectionRepository;

public class AccountManagerImpl implements ConnectionRepository {

    public final AccountRepository userService;

    public UserProfile account;
    public boolean demoAccount;

    public AccountManagerImpl(AccountRepository userService) {
        this.userService = userService;
    }

    @Override
    public void start() {

    }

    @Override
    public void stop() {

    }

    @Override
    public void release() {

    }

    @Override
    public void setAutoRetry(boolean enable) {
        this.demoAccount = enable;
    }

    @Override
    public boolean isConnected() {
        return demoAccount;
    }

    @Override
    public Single<Integer> getRetryCount() {
        return fetchSession().map(UserProfile::getAccountId);
    }

    @Override
    public Single<String> getStatusMessage() {
        return fetchSession().map(UserProfile::getEmail);
    }

    @Override
    public Single<UserProfile> fetchSession() {
        // Until a load succeeds, each call asks the repository again. A failed load caches
        // nothing.
        return account != null ? Single.just(account) : userService.getAccount().map(this::cacheAccount);
    }

    /** False until the profile has loaded. */
    public boolean isOwner() {
        return account != null && account.isOwner();
    }

    private UserProfile cacheAccount(UserProfile userProfileSingle) throws Exception {
        return this.account = userProfileSingle;
    }
}
