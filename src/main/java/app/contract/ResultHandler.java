/*
 * Single-method contract that takes a LoginTask plus a ResultListener; it does not extend
 * Lifecycle.
 */
package app.contract;

import login.task.LoginTask;
import us.ResultListener;

public interface ResultHandler {
    void execute(LoginTask task, ResultListener result);
}
