package simscreens;

import android.view.View;

import com.norlenex.nubo.R;
import com.norlenex.nubo.feature.setup.SetupActivity;

import app.player.MediaPlayer;
import app.player.Pausable;

/** Setup screen 52: pick the SIM's carrier from the list (56) or enter another carrier's settings (58). */
public class CarrierChoiceController implements Pausable {

    public View rootView;
    public MediaPlayer screenChanger;

    public CarrierChoiceController(View rootView, MediaPlayer screenChanger) {
        this.rootView = rootView;
        this.screenChanger = screenChanger;
        rootView.findViewById(R.id.carrier_choice_list).setOnClickListener(v -> screenChanger.setSpeed(SetupActivity.SCREEN_56));
        rootView.findViewById(R.id.carrier_choice_other).setOnClickListener(v -> screenChanger.setSpeed(SetupActivity.SCREEN_58));
    }

    @Override
    public void stop() {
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
