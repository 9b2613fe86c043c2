package app.services;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import androidx.core.app.NotificationManagerCompat;

import com.norlenex.nubo.application.M2Application;

/**
 * What the app is doing now: whether a user is signed in, whether one of its screens is in the
 * foreground (counted through the activity callbacks it is registered for), and whether the user
 * blocked its notifications in the system settings.
 */
public class AppState implements Application.ActivityLifecycleCallbacks {

    private int startedActivities;

    public boolean isUserLoggedIn() {
        return M2Application.authManager().isPinSet();
    }

    public synchronized boolean isInForeground() {
        return startedActivities > 0;
    }

    /** True when the system settings turned off this app's notifications. */
    public boolean isPushBlocked() {
        return !NotificationManagerCompat.from(M2Application.getAppContext()).areNotificationsEnabled();
    }

    @Override
    public synchronized void onActivityStarted(Activity activity) {
        startedActivities++;
    }

    @Override
    public synchronized void onActivityStopped(Activity activity) {
        startedActivities--;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
