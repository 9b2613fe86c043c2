/*
 * Base for login steps that run as a Runnable. Each holds one nullable listener that receives a
 * LoginStatus, and subclasses check hasListener() before delivering, so clearing the listener
 * drops any pending result.
 */
package login.task;

import callback.Callback2;

import auth.LoginStatus;

public abstract class LoginTask implements Runnable {
  /**
   * Holds only one listener; setListener replaces any earlier one.
   */
  public Callback2<LoginStatus> listener;

  public void clearListener() {
    this.listener = null;
  }

  public Callback2<LoginStatus> getListener() {
    return listener;
  }

  public void setListener(Callback2<LoginStatus> listener) {
    this.listener = listener;
  }

  public boolean hasListener() {
    return listener != null;
  }

  @Override
  public abstract void run();
}
