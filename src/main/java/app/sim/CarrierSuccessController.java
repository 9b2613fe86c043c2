package app.sim;

import android.view.View;

import com.norlenex.nubo.R;
import com.norlenex.nubo.feature.setup.SetupActivity;

import app.player.MediaPlayer;
import app.player.Pausable;

/**
 * Displays interface for succeeding at configuring cell connectivity.
 */
public class CarrierSuccessController implements Pausable {

    public View container;
    public MediaPlayer screenChanger;

    /**
     * Unlike the other SIM controllers, this one calls disableBack() instead of reset() on
     * screenChanger.
     */
    public CarrierSuccessController(View container, MediaPlayer screenChanger) {
        this.container = container;
        this.screenChanger = screenChanger;
        this.screenChanger.disableBack();
        setupButton();
    }

    public final void setupButton() {
        View okButton = container.findViewById(R.id.carrier_success_button);
        okButton.setOnClickListener(this::onContinueClicked);
    }

    private void onContinueClicked(View v) {
        // Continuing only passes 66 to screenChanger and does no other work.
        this.screenChanger.setSpeed(SetupActivity.SCREEN_66);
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
