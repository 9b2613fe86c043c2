package setupscreens;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.norlenex.nubo.R;
import com.norlenex.nubo.application.M2Application;
import com.norlenex.nubo.feature.setup.SetupActivity;

import api.ApiCallback;
import app.player.MediaPlayer;
import app.player.Pausable;
import camera.DeviceSerialNumberResponse;

/**
 * Setup screen 24: the phone is on the camera's Wi-Fi; the camera is asked for its serial number,
 * which the setup adds the camera under, then continue goes to the connection check (26). Failing, it goes back to
 * the prompt (22).
 */
public class ConnectionStatusController implements Pausable {

    public Activity activity;
    public View rootView;
    public MediaPlayer screenChanger;
    public boolean stopped;

    public ConnectionStatusController(Activity activity, View rootView, MediaPlayer screenChanger) {
        this.activity = activity;
        this.rootView = rootView;
        this.screenChanger = screenChanger;
        View continueButton = rootView.findViewById(R.id.setup_status_continue);
        TextView statusText = rootView.findViewById(R.id.setup_status_text);
        continueButton.setEnabled(false);
        continueButton.setOnClickListener(v -> screenChanger.setSpeed(SetupActivity.SCREEN_26));
        statusText.setText(R.string.ContactingCamera);
        M2Application.getApiClient().device().getSerialNumber(new ApiCallback<DeviceSerialNumberResponse>() {
            @Override
            public void onSuccess(DeviceSerialNumberResponse result) {
                if (stopped) return;
                // The camera is added to the account under this serial number.
                ((SetupActivity) activity).setCameraSerialNumber(result.getSerialNumber());
                statusText.setText(R.string.CameraFound);
                continueButton.setEnabled(true);
            }

            @Override
            public void onFailure() {
                if (stopped) return;
                statusText.setText(R.string.CameraNotReachable);
                screenChanger.setSpeed(SetupActivity.SCREEN_22);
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
