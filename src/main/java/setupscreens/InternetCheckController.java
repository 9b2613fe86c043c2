package setupscreens;

import android.app.Activity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.norlenex.nubo.R;
import com.norlenex.nubo.feature.setup.SetupActivity;

import app.player.MediaPlayer;
import app.player.Pausable;

/**
 * Setup screen 28: how the camera reaches the internet. Wi-Fi takes the network name and goes to
 * the password (34) or, for an open network, to the unencrypted-network screen (32); mobile goes
 * to the SIM screens the camera's SIM state calls for.
 */
public class InternetCheckController implements Pausable {

    public Activity activity;
    public View rootView;
    public MediaPlayer screenChanger;

    public InternetCheckController(Activity activity, View rootView, MediaPlayer screenChanger) {
        this.activity = activity;
        this.rootView = rootView;
        this.screenChanger = screenChanger;
        rootView.findViewById(R.id.setup_internet_wifi).setOnClickListener(v -> onWifiChosen());
        rootView.findViewById(R.id.setup_internet_mobile).setOnClickListener(v ->
                ((SetupActivity) activity).chooseNextScreenFromEvent());
    }

    public final void onWifiChosen() {
        EditText ssidField = rootView.findViewById(R.id.setup_internet_ssid);
        String ssid = ssidField.getText().toString().trim();
        if (ssid.isEmpty()) {
            ssidField.setError(activity.getString(R.string.EnterNetworkName));
            return;
        }
        ((SetupActivity) activity).setSelectedWifiSsid(ssid);
        boolean open = ((CheckBox) rootView.findViewById(R.id.setup_internet_open_network)).isChecked();
        screenChanger.setSpeed(open ? SetupActivity.SCREEN_32 : SetupActivity.SCREEN_34);
    }

    @Override
    public void stop() {
        activity = null;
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
