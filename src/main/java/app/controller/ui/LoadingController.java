/*
 * Shows a looping spinner while it asks the device API whether the connection is up, and gives up
 * after a two-minute timer. The constructor starts the spinner, arms the timeout on a Handler and
 * sends the first poll. A successful poll cancels the timer and calls the listener's onComplete. A
 * failed poll sends another poll only while screenChanger.getDuration() equals
 * SetupActivity.SCREEN_36. If the timer fires first, onTimeout calls screenChanger.setSpeed with
 * SetupActivity.SCREEN_38, and stop clears the listener so a later poll success does nothing.
 */
package app.controller.ui;

import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;

import com.norlenex.nubo.R;
import com.norlenex.nubo.application.M2Application;
import com.norlenex.nubo.feature.setup.SetupActivity;

import app.player.MediaPlayer;
import app.player.Pausable;

import listeners.SetupListener;
import api.ApiCallback;

public class LoadingController implements Pausable {

    /**
     * Passed to checkConnection as its attempt count on every poll, including each repeat from
     * onFailure.
     */
    public static final int POLL_ATTEMPTS = 30;
    /**
     * 120000 ms is two minutes before onTimeout runs.
     */
    public static final int TIMEOUT_MS = 120000;
    public AnimationDrawable spinner;
    public SetupListener listener;
    public Handler timeoutHandler;
    public MediaPlayer screenChanger;
    public View rootView;

    public LoadingController(View rootView, SetupListener deviceConnectionListener, MediaPlayer screenChanger) {

        this.rootView = rootView;
        this.listener = deviceConnectionListener;
        this.screenChanger = screenChanger;
        // A Handler built with no Looper argument binds to the calling thread's looper, so the
        // constructor must run on a thread that has one.
        timeoutHandler = new Handler();
        startSpinner();
        scheduleTimeout();
        pollStatus();
    }

    private void onTimeout() {
        screenChanger.setSpeed(SetupActivity.SCREEN_38);

    }

    @Override
    public void stop() {

        spinner.stop();
        spinner = null;
        listener = null;
        cancelTimeout();
    }

    @Override
    public void pause() {

        cancelTimeout();
    }

    /**
     * Schedules a fresh full 120000 ms wait, so time that passed before pause does not count
     * toward the timeout.
     */
    @Override
    public void resume() {

        scheduleTimeout();

    }

    public final void pollStatus() {

        M2Application.getApiClient().device().checkConnection(false, POLL_ATTEMPTS, new ApiCallback<String>() {
                    @Override
                    public void onSuccess(String s) {

                        finishLoading();
                    }

                    @Override
                    public void onFailure() {

                        // Any other value ends polling with no further action, and the spinner
                        // keeps running until stop.
                        if (screenChanger.getDuration() == SetupActivity.SCREEN_36) {
                            pollStatus();
                        }
                    }
                }
        );
    }

    public final void startSpinner() {

        // The drawable of loading_view must be an AnimationDrawable or this cast throws.
        // AnimationDrawable.start does nothing while the animation is already running, so stop
        // first makes the start take effect.
        spinner = (AnimationDrawable) ((ImageView) rootView.findViewById(R.id.loading_view)).getDrawable();
        spinner.stop();
        spinner.setOneShot(false);
        spinner.start();
    }

    public final void finishLoading() {
        cancelTimeout();
        if (listener != null) {
            this.listener.onComplete();
        }
    }

    public final void scheduleTimeout() {
        timeoutHandler.postDelayed(() -> onTimeout(), TIMEOUT_MS);
    }

    public final void cancelTimeout() {

        if (timeoutHandler != null) {
            // A null token removes every pending callback on this handler, which here is only the
            // timeout.
            timeoutHandler.removeCallbacksAndMessages(null);
        }
    }
}
