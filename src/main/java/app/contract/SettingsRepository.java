/*
 * Session contract: login by email and password, by code or automatically, each reporting to a
 * LoginListener, while logout and applySettings report to a LogoutListener. Both token getters may
 * return null, and observeChanges streams AuthEvent values as a Flowable.
 */
package app.contract;

import app.camera2.OAuthToken;
import androidx.annotation.Nullable;
import events.AuthEvent;
import io.reactivex.Flowable;
import auth.LoginListener;
import auth.LogoutListener;

public interface SettingsRepository extends Lifecycle {
    Flowable<AuthEvent> observeChanges();

    void loginWithCode(String token, LoginListener listener);

    void saveProfile(LoginListener listener);

    boolean isLoggedIn();

    void autoLogin(LoginListener listener);

    boolean isPinSet();

    void applySettings(LogoutListener listener);

    void logout(LogoutListener listener);

    void login(String email, String password, LoginListener listener);

    /**
     * Takes a boxed Boolean, so callers may pass null where a primitive boolean could not.
     */
    void saveToken(OAuthToken token, Boolean enabled);

    void resetSettings();

    @Nullable String getAccessToken();

    @Nullable String getRefreshToken();
}
