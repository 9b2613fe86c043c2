package simscreens;

import android.view.View;

import com.norlenex.nubo.R;
import com.norlenex.nubo.feature.setup.SetupActivity;

import app.connection.ConnectionInfo;
import app.player.MediaPlayer;
import app.player.Pausable;
import extras.CameraExtras;

/** Setup screen 48: the camera has a new SIM card; continue goes to its one carrier (54) or to the carrier choice (52). */
public class NewSimController implements Pausable {

    public View rootView;
    public MediaPlayer screenChanger;
    public ConnectionInfo connectionInfo;

    public NewSimController(View rootView, MediaPlayer screenChanger, ConnectionInfo connectionInfo) {
        this.rootView = rootView;
        this.screenChanger = screenChanger;
        this.connectionInfo = connectionInfo;
        rootView.findViewById(R.id.new_sim_continue).setOnClickListener(v -> onContinue());
    }

    public final void onContinue() {
        CameraExtras simCard = connectionInfo.getSimCard();
        boolean oneCarrier = simCard != null && simCard.getSimInfo() != null
                && simCard.getSimInfo().getCarriers() != null && simCard.getSimInfo().getCarriers().length == 1;
        screenChanger.setSpeed(oneCarrier ? SetupActivity.SCREEN_54 : SetupActivity.SCREEN_52);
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
