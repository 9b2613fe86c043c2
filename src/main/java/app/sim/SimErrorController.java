/*
 * Binds the retry button on the mobile-connection error view; the constructor calls reset() on the
 * screenChanger before binding. A click calls setSpeed with SCREEN_56, and the pause, stop and
 * resume hooks are empty.
 */
package app.sim;

import android.view.View;

import com.norlenex.nubo.R;
import com.norlenex.nubo.feature.setup.SetupActivity;

import app.player.MediaPlayer;
import app.player.Pausable;

/**
 * Displays interface for when there is a mobile connection error.
 */
public class SimErrorController implements Pausable {

    public View container;
    public MediaPlayer screenChanger;

    public SimErrorController(View container, MediaPlayer screenChanger) {
        this.container = container;
        this.screenChanger = screenChanger;
        this.screenChanger.reset();
        setupButton();
    }

    public final void setupButton() {
        View retryButton = container.findViewById(R.id.sim_error_button);
        retryButton.setOnClickListener(this::onRetryClicked);
    }

    private void onRetryClicked(View v) {
        // SCREEN_56 is one of the two values that SelectCarrierController's isSimErrorState checks
        // for.
        this.screenChanger.setSpeed(SetupActivity.SCREEN_56);
    }

    @Override
    public void stop() {

    }

    @Override
    public void pause() {

    }

    @Override
    public void resume() {

    }
}
