/*
 * On construction it wires the continue button and requests an unassigned subscription from the
 * setup subscriptions source. The button stays disabled under a loading text until the request
 * succeeds; the subscription then goes to the listener and the button is enabled, while on failure
 * the error is logged, a no-subscription text is shown and the button stays disabled. stop
 * disposes the request and drops the context, view and screen changer references.
 */
package intro;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.norlenex.nubo.R;
import com.norlenex.nubo.application.M2Application;
import com.norlenex.nubo.feature.setup.SetupActivity;

import app.player.MediaPlayer;
import app.player.Pausable;
import app.player.PlayerListener;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import logging.Logger2;

/**
 * Setup screen 6: introduces the Nubo setup and finds the account's free subscription for the new
 * camera; continue (to the LED check, 10) is offered once the subscription is known.
 */
public class NuboIntroController implements Pausable {

    public static final String TAG = "NuboIntroController";

    public Context context;
    public MediaPlayer screenChanger;
    public View rootView;
    public PlayerListener subscriptionListener;
    public Disposable request;

    public NuboIntroController(Context context, MediaPlayer screenChanger, View rootView,
                               PlayerListener subscriptionListener) {
        this.context = context;
        this.screenChanger = screenChanger;
        this.rootView = rootView;
        this.subscriptionListener = subscriptionListener;
        // The lambda uses the constructor parameter, not the field, so clearing the field in stop
        // does not change it.
        rootView.findViewById(R.id.setup_intro_continue).setOnClickListener(v -> screenChanger.setSpeed(SetupActivity.SCREEN_10));
        loadSubscription();
    }

    public final void loadSubscription() {
        View continueButton = rootView.findViewById(R.id.setup_intro_continue);
        TextView status = rootView.findViewById(R.id.setup_intro_status);
        continueButton.setEnabled(false);
        status.setText(R.string.Loading);
        // Callbacks run on the main thread because they update views; request keeps the
        // subscription so stop can dispose it.
        request = M2Application.getSetupSubscriptions().getUnassignedSubscription()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscription -> {
                    subscriptionListener.onEvent(subscription);
                    status.setText("");
                    continueButton.setEnabled(true);
                }, error -> {
                    Logger2.error(TAG, "No free subscription: " + error.getMessage());
                    status.setText(R.string.NoSubscriptionAvailable);
                });
    }

    @Override
    public void stop() {
        if (request != null) {
            request.dispose();
        }
        // Cleared after disposing, so the controller no longer holds the screen's context and
        // views.
        context = null;
        rootView = null;
        screenChanger = null;
    }

    @Override
    public void pause() {
    }

    @Override
    public void resume() {
    }
}
