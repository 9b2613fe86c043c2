/*
 * Runs one InitialDataTask for any number of overlapping callers. Each caller's listener is
 * queued. When the task reports, notifyListeners clears the flag and hands the same result to
 * every listener queued by then.
 */
package app.camera;

import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;

import app.contract.ResultHandler;

import login.task.LoginTask;

import us.InitialDataTask;
import us.ResultListener;

public class AuthenticationCoordinator implements ResultHandler {

    public Queue<ResultListener> pendingListeners = new LinkedBlockingQueue<>();
    public AtomicBoolean inProgress = new AtomicBoolean(false);

    public final void notifyListeners(final int result) {
        inProgress.set(false);
        while (pendingListeners.peek() != null) {
            pendingListeners.poll().onResult(result);
        }
    }

    @Override
    public void execute(final LoginTask task, final ResultListener listener) {
        pendingListeners.add(listener);
        // getAndSet checks and claims the flag in one atomic step, so only one of several
        // concurrent callers starts a task; the rest just wait in the queue.
        if (!inProgress.getAndSet(true)) {
            new InitialDataTask(task, new ResultListener() {
                @Override
                public void onResult(final int result) {
                    notifyListeners(result);
                }
            }).run();
        }
    }
}
