/*
 * Reports LoginSuccess to its listener right away without any login call, and does nothing if no
 * listener is set.
 */
package login.task;

import auth.LoginStatus;

public class LoginSucceededTask extends LoginTask {
  @Override
  public void run() {
    if (hasListener()) {
      getListener().onResult(LoginStatus.LoginSuccess);
    }
  }
}
