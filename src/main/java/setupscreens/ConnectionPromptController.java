package setupscreens;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;

import com.norlenex.nubo.R;
import com.norlenex.nubo.feature.setup.SetupActivity;

import app.player.MediaPlayer;
import app.player.Pausable;
import util.NetworkUtils2;

/**
 * Setup screen 22: asks the user to join the camera's NUBO_ Wi-Fi in the phone's settings; once
 * the phone is on it, continue goes to the connection status (24).
 */
public class ConnectionPromptController implements Pausable {

    public Activity activity;
    public View rootView;
    public MediaPlayer screenChanger;

    public ConnectionPromptController(Activity activity, View rootView, MediaPlayer screenChanger) {
        this.activity = activity;
        this.rootView = rootView;
        this.screenChanger = screenChanger;
        rootView.findViewById(R.id.setup_prompt_open_settings).setOnClickListener(v ->
                activity.startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS)));
        rootView.findViewById(R.id.setup_prompt_continue).setOnClickListener(v -> onContinue());
    }

    public final void onContinue() {
        boolean onCamera = NetworkUtils2.isDirectConnection(activity);
        rootView.findViewById(R.id.setup_prompt_error).setVisibility(onCamera ? View.INVISIBLE : View.VISIBLE);
        if (onCamera) {
            screenChanger.setSpeed(SetupActivity.SCREEN_24);
        }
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

    /** Back from the Wi-Fi settings: moves on by itself when the phone joined the camera. */
    @Override
    public void resume() {
        if (NetworkUtils2.isDirectConnection(activity)) {
            screenChanger.setSpeed(SetupActivity.SCREEN_24);
        }
    }
}
