package app.contract;

import login.task.LoginTask;
import us.ResultListener;

/**
 * Results go to the ResultListener; nothing is returned.
 */
public interface ResultHandler {
    void handleResult(LoginTask task, ResultListener result);
}
