/*
 * Holds the user's OAuth token state and runs login, token refresh and logout, reporting outcomes
 * through LoginListener callbacks and an AuthEvent stream. Each login path subscribes to
 * OAuth2Service and routes success or error to a handler that stores the token, sets the shared
 * header in AuthHeaders and persists it through TokenRepository. autoLogin queues listeners under
 * a lock so that callers arriving together share one refresh, and setLoginStatus drains that queue
 * with the result. Logout runs through TaskRunner, stops services, clears user data and emits
 * Logout. A fatal refresh result while a user token is held also logs out and opens the welcome
 * screen.
 */
package app.camera;

import com.zenvalin.mobile_sdk.network_provider.NetworkUtils;
import com.norlenex.nubo.application.M2Application;
import com.norlenex.nubo.data.network.error.auth.AuthorizationError;

import app.camera2.OAuthToken;

import app.config.ServerEnvironments;

import app.contract.SettingsRepository;

import auth.AuthHeaders;

import logging.Logger2;

import androidx.annotation.NonNull;

import events.AuthEvent;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

import tasks.TaskRunner;

import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;

import oauth.OAuth2Service;

import screennav.Navigator;
import screennav.ScreenId;

import tokens.TokenRepository;

import auth.LoginListener;
import auth.LoginStatus;
import auth.LogoutListener;

public class AuthorizationManagerImpl implements SettingsRepository {
    public static final String TAG = "AuthorizationManagerImp";

    /**
     * Set by the first queued autoLogin caller and cleared by setLoginStatus. While it is true,
     * later callers only join pendingListeners and start no request of their own.
     */
    public final AtomicBoolean refreshInProgress = new AtomicBoolean();
    /**
     * Listeners waiting for the current refresh, drained in FIFO order by notifyPendingListeners;
     * start and release empty it without notifying anyone.
     */
    public final Queue<LoginListener> pendingListeners = new LinkedBlockingQueue<>();
    /**
     * Has no replay, so an observer only sees events emitted after it subscribes.
     */
    public final Subject<AuthEvent> authEvents = PublishSubject.create();
    /**
     * Held while a listener is enqueued and a refresh is started, and while the queue is drained,
     * so these two steps never interleave.
     */
    public final Object lock = new Object();
    /**
     * Holds the auth subscriptions; clearing it in start or release disposes requests still in
     * flight, so their handlers do not run.
     */
    public final CompositeDisposable disposables = new CompositeDisposable();

    public final OAuth2Service authService;
    public final TokenRepository tokenRepository;
    /**
     * Set only by saveProfile's success handler and read only by getAccessToken; it is never
     * persisted.
     */
    public OAuthToken loginToken;
    /**
     * User token: loaded at construction, saved on login and refresh, and set to null on a login
     * error or by resetSettings.
     */
    public OAuthToken accessToken;
    /**
     * When true, saveToken(OAuthToken, Boolean) keeps the token in memory only. The login paths
     * and applySettings set it back to false.
     */
    public boolean isTemporary;


    public AuthorizationManagerImpl(OAuth2Service service,
                                    TokenRepository tokens)
    {
        authService = service;
        tokenRepository = tokens;
        // Restoring the persisted token here lets hasRefreshableToken and autoLogin work before
        // any login in this process.
        loadStoredToken();
    }

    @Override
    public void start() {
        // Listeners dropped here get no result.
        pendingListeners.clear();
        disposables.clear();
    }

    @Override
    public void stop() {
    }

    @Override
    public String getAccessToken() {
        return loginToken == null ? null : loginToken.getAccessToken();
    }

    @Override
    public String getRefreshToken() {
        return accessToken == null ? null : accessToken.getAccessToken();
    }

    @Override
    public void saveToken(OAuthToken userToken, Boolean isTemporary) {
        Logger2.debug(TAG, "setUserAccessToken()::" + userToken + " isTemporary::" + isTemporary);
        this.isTemporary = isTemporary;
        this.accessToken = userToken;
        // The header is set before FreshLogin is emitted, so observers that react to the event
        // already send the new token.
        AuthHeaders.setToken(userToken.getAccessToken());
        // A temporary token is not written to TokenRepository, so a new instance loads whatever
        // token was saved before.
        if (!isTemporary) saveToken();
        authEvents.onNext(AuthEvent.FreshLogin);
    }

    @Override
    public boolean isLoggedIn() {
        return this.isTemporary;
    }

    @Override
    public boolean isPinSet() {
        // True when a user token holding an access token is stored; this is the same test as
        // hasRefreshableToken.
        return (accessToken != null && accessToken.hasAccessToken());
    }

    @Override
    public void login(String login, String password, final LoginListener loginListener) {
        // saveNewToken persists the result whatever this flag holds; the flag only matters to
        // isLoggedIn.
        this.isTemporary = false;

        // No scheduler is set, so the handlers run on whichever thread authService.login emits on.
        disposables.add(
                authService.login(login, password)
                        .subscribe(
                                newToken -> onLoginSuccess(loginListener, newToken),
                                error -> onLoginError(loginListener, error)
                        )
        );
    }


    @Override
    public void saveProfile(final LoginListener loginListener) {
        // The request runs on the IO scheduler and the listener is called on the Android main
        // thread.
        disposables.add(
                authService.requestClientToken()
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(Schedulers.io())
                        .subscribe(
                                userToken -> onSessionRestored(loginListener, userToken),
                                error -> onSessionRestoreError(loginListener, error)
                        )
        );
    }

    @Override
    public void loginWithCode(String oauthCode, final LoginListener loginListener) {
        isTemporary = false;
        disposables.add(
                authService.exchangeCode(oauthCode)
                        .subscribe(
                                newToken -> onOAuthLoginSuccess(loginListener, newToken),
                                error -> onOAuthLoginError(loginListener, error)
                        )
        );
    }

    @Override
    public void autoLogin(@NonNull final LoginListener loginListener) {
        // Runs on TaskRunner rather than the caller's thread, because enqueueLoginListener takes
        // the lock and may start a network refresh.
        TaskRunner.execute(() -> enqueueLoginListener(loginListener));
    }

    @Override
    public void applySettings(LogoutListener logoutListener) {
        this.isTemporary = false;
        // With a valid token the token is revoked at the cloud and the session refreshed before
        // logging out.
        // Otherwise logout happens directly.
        if (hasRefreshableToken()) {
            refreshTokenAsync(logoutListener);
        } else {
            logout(logoutListener);
        }
    }

    @Override
    public void resetSettings() {
        M2Application.clearUserData();
        // With accessToken null, hasRefreshableToken and isPinSet return false from now on.
        accessToken = null;
    }

    @Override
    public void release() {
        pendingListeners.clear();
        disposables.clear();
    }

    @Override
    public Flowable<AuthEvent> observeChanges() {
        // LATEST keeps only the newest pending event for a slow consumer, so an earlier Login or
        // FreshLogin can be skipped.
        return authEvents.toFlowable(BackpressureStrategy.LATEST);
    }

    public final boolean hasRefreshableToken() {
        return accessToken != null && accessToken.hasAccessToken();
    }

    @Override
    public final void logout(final LogoutListener logoutListener) {
        TaskRunner.execute(() -> performLogout(logoutListener));
    }

    private void performLogout(LogoutListener logoutListener) {
        // Teardown order: reset TaskRunner, stop services, disable the access manager, then clear
        // local data. The listener runs after resetSettings, so it already sees accessToken as
        // null.
        TaskRunner.reset();

        M2Application.stopServices();
        M2Application.getManagers().getAccessManager().setEnabled(false);

        resetSettings();
        // A null listener is allowed; the Logout event is emitted either way.
        if (logoutListener != null) logoutListener.onLoggedOut();
        // Finally notifies all other subcomponent that account is logged out.
        authEvents.onNext(AuthEvent.Logout);
    }

    private void enqueueLoginListener(LoginListener loginListener) {
        synchronized (lock) {
            pendingListeners.add(loginListener);
            // Only the first caller starts a refresh; later ones wait in the queue for its result.
            if (refreshInProgress.getAndSet(true)) return;

            // With no stored refresh token no request is made, and each queued listener gets
            // FatalError.
            if (accessToken == null || accessToken.getRefreshToken() == null) {
                setLoginStatus(LoginStatus.FatalError);
            } else {
                refreshToken();
            }
        }
    }

    public final void setLoginStatus(final LoginStatus loginStatus) {
        // Cleared before the queue is drained, so a listener that calls autoLogin again starts a
        // new refresh instead of joining one that has already finished.
        refreshInProgress.set(false);
        TaskRunner.execute(() -> notifyPendingListeners(loginStatus));
        // For example, a stored token that has an access token but no refresh token comes here as
        // FatalError from enqueueLoginListener and ends in logout and the welcome screen.
        if (loginStatus == LoginStatus.FatalError && isPinSet()) {
            applySettings(AuthorizationManagerImpl::openLoginScreen);
        }
    }

    /**
     * Shared by the password and code login paths. Unlike saveToken(OAuthToken, Boolean), it
     * always persists and leaves isTemporary unchanged.
     */
    public final void saveNewToken(OAuthToken newToken) {
        accessToken = newToken;
        AuthHeaders.setToken(newToken.getAccessToken());
        saveToken();
        authEvents.onNext(AuthEvent.FreshLogin);
    }

    public final void loadStoredToken() {
        accessToken = tokenRepository.load();
    }

    public final void saveToken() {
        tokenRepository.save(accessToken);
    }

    private void notifyPendingListeners(LoginStatus loginStatus) {
        synchronized (lock) {
            // Each listener is handed to TaskRunner.post rather than called here, one task per
            // listener.
            while (pendingListeners.peek() != null) {
                final LoginListener loginListener = pendingListeners.poll();
                if (loginListener != null) {
                    TaskRunner.post(() -> dispatchLoginStatus(loginListener, loginStatus));
                }
            }
        }
    }

    public final void refreshToken() {
        // Precondition: accessToken is non-null and has a refresh token, which
        // enqueueLoginListener checks before calling.
        disposables.add(
                authService.refresh(accessToken.getRefreshToken())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(Schedulers.io())
                        .subscribe(
                                this::onRefreshSuccess,
                                this::onRefreshError
                        )
        );
    }

    public final void refreshTokenAsync(final LogoutListener logoutListener) {
        // Errors from the token revocation and the session refresh are both turned into completion, so
        // logout always follows, whether or not either step succeeds.
        disposables.add(
                M2Application.getApi().getAccountService()
                        .logout()
                        .onErrorComplete()
                        .andThen(M2Application.getManagers().getSessionManager().refresh())
                        .onErrorComplete()
                        .subscribe(() -> onRefreshCompleted(logoutListener))
        );
    }


    public static void dispatchLoginStatus(LoginListener loginListener, LoginStatus loginStatus) {
        loginListener.onResult(loginStatus);
    }

    public static void openLoginScreen() {
        Navigator.INSTANCE.startScreen(ScreenId.WELCOME);
    }

    private void onRefreshCompleted(LogoutListener logoutListener) throws Exception {
        logout(logoutListener);
    }

    public final void onRefreshError(Throwable error) {
        Logger2.error(TAG, "onRefreshTokenError()::Failed: " + error.getMessage());
        // Connection errors are checked before the fatal test, so losing the network gives
        // NoInternet and never leads to the FatalError logout.
        if (NetworkUtils.isNetworkConnectionError(error)) {
            setLoginStatus(LoginStatus.NoInternet);
        } else {
            setLoginStatus(isFatalError(error) ? LoginStatus.FatalError : LoginStatus.NonFatalError);
        }
    }

    public final void onRefreshSuccess(OAuthToken newToken) {
        Logger2.debug(TAG, "onRefreshTokenResponse()::" + newToken);
        // The token is persisted and the header set before waiting listeners are notified and
        // Login is emitted.
        this.accessToken = newToken;
        saveToken();
        AuthHeaders.setToken(newToken.getAccessToken());
        setLoginStatus(LoginStatus.LoginSuccess);
        authEvents.onNext(AuthEvent.Login);
    }

    public final boolean isFatalError(Throwable throwable) {
        // Away from the production host every error counts as fatal; on production only errors
        // that NetworkUtils reports as fatal do.
        return (NetworkUtils.isFatalErrorFromThrowable(throwable) || !isCurrentEnvironment());
    }

    public final boolean isCurrentEnvironment() {
        return M2Application.getCurrentHost().equals(
                ServerEnvironments.INSTANCE.getProductionConfiguration().getServerAddress()
        );
    }

    private void onOAuthLoginSuccess(LoginListener listener, OAuthToken newToken) throws Exception {
        Logger2.debug(TAG, "loginFromOAuthCode()::New token = " + newToken);
        saveNewToken(newToken);
        listener.onResult(LoginStatus.LoginSuccess);
    }

    private void onOAuthLoginError(LoginListener listener, Throwable error) throws Exception {
        Logger2.error(TAG, "loginFromOAuthCode()::Failed: " + error.getMessage());
        // Drops the in-memory user token only; the copy in TokenRepository stays as it was.
        accessToken = null;
        listener.onResult(toLoginStatus(new AuthorizationError(error)));
    }

    private void onSessionRestored(LoginListener listener, OAuthToken newToken) throws Exception {
        // Only loginToken changes; accessToken and isTemporary keep their values.
        this.loginToken = newToken;
        AuthHeaders.update();
        listener.onResult(LoginStatus.LoginSuccess);
    }

    private void onSessionRestoreError(LoginListener listener, Throwable error) throws Exception {
        listener.onResult(toLoginStatus(new AuthorizationError(error)));
    }

    private void onLoginError(LoginListener listener, Throwable error) throws Exception {
        Logger2.error(TAG, "loginUser()::Failed: " + error.getMessage());
        accessToken = null;
        listener.onResult(toLoginStatus(new AuthorizationError(error)));
    }

    private void onLoginSuccess(LoginListener listener, OAuthToken newToken) throws Exception {
        Logger2.debug(TAG, "loginUser()::New token = " + newToken);
        saveNewToken(newToken);
        listener.onResult(LoginStatus.LoginSuccess);
    }

    /**
     * Null maps to FatalError. Types 0, 1 and 2 map to UserNotFound, UserPassMatchError and
     * AccountBlocked. Any other type is judged from its cause; for example, type 7 on a
     * non-production host gives FatalError.
     */
    public final LoginStatus toLoginStatus(AuthorizationError error) {
        if (error == null) {
            Logger2.debug(TAG, "processLoginError()::error:null");
            return LoginStatus.FatalError;
        }
        switch (error.getType()) {
            case 0:
                return LoginStatus.UserNotFound;
            case 1:
                return LoginStatus.UserPassMatchError;
            case 2:
                return LoginStatus.AccountBlocked;
            default:
                return isFatalError(error.getCause())
                        ? LoginStatus.FatalError
                        : LoginStatus.NonFatalError;
        }
    }

}
