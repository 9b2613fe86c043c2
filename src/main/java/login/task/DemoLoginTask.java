/*
 * Logs in with given credentials or, through the no-argument constructor, with a fixed guest
 * account. run() first stores in preferences whether the fixed guest pair is in use, then hands
 * the credentials to the account manager. The account manager's result comes back through
 * notifyLoginStatus to the listener held by LoginTask.
 */
package login.task;

import com.norlenex.nubo.application.M2Application;

import androidx.annotation.NonNull;

import auth.LoginStatus;

public class DemoLoginTask extends LoginTask {
  public final String username;
  public final String password;

  public DemoLoginTask(@NonNull String username, @NonNull String password) {
    this.username = username;
    this.password = password;
  }

  public DemoLoginTask() {
    username = "guest@sample-account.example";
    password = "PASSWORD_PLACEHOLDER";
  }

  /**
   * True only when both values equal the no-argument constructor's, whichever constructor set
   * them.
   */
  public final boolean isDemoAccount() {
    return username.equals("guest@sample-account.example")
        && password.equals("PASSWORD_PLACEHOLDER");
  }

  /**
   * Drops the status if the listener was cleared before the result arrived.
   */
  public final void notifyLoginStatus(LoginStatus loginStatus) {
    if (hasListener()) {
      getListener().onResult(loginStatus);
    }
  }

  @Override
  public void run() {
    // apply() writes asynchronously; the flag is stored before login starts, so it is set even if
    // the login fails.
    M2Application.getPreferences().edit()
        .putBoolean("LOGGED_IN_WITH_DEMO_ACCOUNT", isDemoAccount())
        .apply();

    M2Application.getAccountManager().login(username, password, this::notifyLoginStatus);
  }
}
