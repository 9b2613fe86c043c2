package simscreens;

import android.view.View;
import android.widget.TextView;

import com.norlenex.nubo.R;
import com.norlenex.nubo.feature.setup.SetupActivity;

import app.connection.ConnectionInfo;
import app.player.MediaPlayer;
import app.player.Pausable;
import extras.CameraExtras;

/** Setup screen 54: the SIM's one known carrier; confirm sets it up (56), "other" enters another carrier (58). */
public class SimCarrierController implements Pausable {

    public View rootView;
    public MediaPlayer screenChanger;
    public ConnectionInfo connectionInfo;

    public SimCarrierController(View rootView, MediaPlayer screenChanger, ConnectionInfo connectionInfo) {
        this.rootView = rootView;
        this.screenChanger = screenChanger;
        this.connectionInfo = connectionInfo;
        CameraExtras simCard = connectionInfo.getSimCard();
        TextView carrierName = rootView.findViewById(R.id.sim_carrier_name);
        if (simCard != null && simCard.getCarrier() != null) {
            carrierName.setText(simCard.getCarrier().toString());
        }
        rootView.findViewById(R.id.sim_carrier_confirm).setOnClickListener(v -> screenChanger.setSpeed(SetupActivity.SCREEN_56));
        rootView.findViewById(R.id.sim_carrier_other).setOnClickListener(v -> screenChanger.setSpeed(SetupActivity.SCREEN_58));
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
