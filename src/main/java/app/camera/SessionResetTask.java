package app.camera;

import android.os.Handler;
import android.os.Looper;

import com.norlenex.nubo.application.M2Application;

import session.SessionManager;
import tasks.TaskRunner;

/** Ends the signed-in session (services stopped, user data and cached profile dropped), then runs a step on the main thread. */
public class SessionResetTask {

    private final SessionManager sessionManager;

    public SessionResetTask(SessionManager sessionManager) {
        this.sessionManager = sessionManager;
    }

    public void execute(Runnable then) {
        TaskRunner.execute(() -> {
            M2Application.stopServices();
            M2Application.clearUserData();
            sessionManager.setSession(null);
            new Handler(Looper.getMainLooper()).post(then);
        });
    }
}
