package setupscreens;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.norlenex.nubo.R;
import com.norlenex.nubo.application.M2Application;
import com.norlenex.nubo.feature.setup.SetupActivity;

import api.ApiCallback;
import app.camera2.DeviceMobileStatus;
import app.player.MediaPlayer;
import app.player.Pausable;

/**
 * Setup screen 26: asks the camera whether its own mobile link is up. Then continue goes to the
 * choice of how the camera reaches the internet (28).
 */
public class ConnectionCheckController implements Pausable {

    public Activity activity;
    public View rootView;
    public MediaPlayer screenChanger;
    public boolean stopped;

    public ConnectionCheckController(Activity activity, View rootView, MediaPlayer screenChanger) {
        this.activity = activity;
        this.rootView = rootView;
        this.screenChanger = screenChanger;
        TextView statusText = rootView.findViewById(R.id.setup_check_text);
        View continueButton = rootView.findViewById(R.id.setup_check_continue);
        continueButton.setOnClickListener(v -> screenChanger.setSpeed(SetupActivity.SCREEN_28));
        statusText.setText(R.string.CheckingMobileNetwork);
        M2Application.getApiClient().device().getMobileStatus(new ApiCallback<DeviceMobileStatus>() {
            @Override
            public void onSuccess(DeviceMobileStatus status) {
                if (stopped) return;
                statusText.setText(status.isConnected() ? R.string.MobileNetworkAvailable : R.string.MobileNetworkUnavailable);
            }

            @Override
            public void onFailure() {
                if (stopped) return;
                statusText.setText(R.string.MobileNetworkUnavailable);
            }
        });
    }

    @Override
    public void stop() {
        stopped = true;
        activity = null;
        rootView = null;
    }

    @Override
    public void pause() {
    }

    @Override
    public void resume() {
    }
}
