package app.contract;

import app.camera2.OAuthToken;
import annotation.Nullable2;
import event.AuthEvent;
import io.reactivex.Flowable;
import auth.LoginListener;
import auth.LogoutListener;

/**
 * Login and logout results come through listener callbacks, not return values. observeChanges
 * streams AuthEvent.
 */
public interface SettingsRepository extends Lifecycle {
    Flowable<AuthEvent> observeChanges();

    void saveCredentials(String token, LoginListener listener);

    void saveProfile(LoginListener listener);

    boolean isLoggedIn();

    void updateProfile(LoginListener listener);

    boolean isPinSet();

    void applySettings(LogoutListener listener);

    void register(String email, String password, LoginListener listener);

    void setNotifications(OAuthToken token, Boolean enabled);

    void resetSettings();

    /**
     * May return null; callers must check before use.
     */
    @Nullable2 String getAccessToken();

    @Nullable2 String getRefreshToken();
}
