package session;

import account.model.UserProfile;
import app.camera.AccountManagerImpl;
import io.reactivex.Completable;
import rights.UserRights;
import com.norlenex.nubo.application.M2Application;

/** The signed-in user's session: the profile that the account manager caches. */
public class SessionManager {

    public final AccountManagerImpl userManager;

    public SessionManager(AccountManagerImpl userManager) {
        this.userManager = userManager;
    }

    /** The signed-in user's rights as last loaded; rights not loaded yet read as none. */
    public UserRights getUser() {
        UserRights rights = M2Application.getUserRightsManager().getUserRights();
        return rights != null ? rights : new UserRights();
    }

    /** The player cards' extra controls, granted to the user with the camera-control right. */
    public boolean isOptionEnabled() {
        return getUser().hasControlRights();
    }

    /** Replaces the cached profile; null drops it, so the next read loads it from the cloud. */
    public void setSession(UserProfile session) {
        userManager.account = session;
    }

    /** Drops the cached profile and loads it again from the cloud. */
    public Completable refresh() {
        userManager.account = null;
        return userManager.fetchSession().ignoreElement();
    }
}
