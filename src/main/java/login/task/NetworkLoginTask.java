/*
 * Asks the account manager to log in automatically without credentials, and forwards the resulting
 * status to the listener if one is still set when the result arrives.
 */
package login.task;

import com.norlenex.nubo.application.M2Application;

import auth.LoginStatus;

public class NetworkLoginTask extends LoginTask {

  public NetworkLoginTask() {}

  public final void notifyLoginStatus(LoginStatus loginStatus) {
    if (hasListener()) {
      getListener().onResult(loginStatus);
    }
  }

  @Override
  public void run() {
    M2Application.getAccountManager().autoLogin(this::notifyLoginStatus);
  }
}
