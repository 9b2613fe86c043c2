package launch;

import android.app.Activity;
import android.content.Intent;

import com.norlenex.nubo.R;
import com.norlenex.nubo.feature.setup.SetupActivity;

/** Starts the Nubo (cellular/ad-hoc) camera setup for a zone, either new or for an existing camera. */
public class WizardLauncher {

    /** SetupActivity's "coming from" mode for setting up a new camera from the start. */
    public static final int MODE_NEW_CAMERA = 1;

    private final long zoneId;
    private final long cameraId;
    private final boolean finishCaller;

    /** cameraId -1 sets up a new camera; finishCaller closes the screen that launched the setup. */
    public WizardLauncher(long zoneId, long cameraId, boolean finishCaller) {
        this.zoneId = zoneId;
        this.cameraId = cameraId;
        this.finishCaller = finishCaller;
    }

    public void launch(Activity activity) {
        Intent intent = cameraId == -1
                ? SetupActivity.createIntent(activity, MODE_NEW_CAMERA)
                : SetupActivity.createIntentForCamera(activity, MODE_NEW_CAMERA, cameraId);
        intent.putExtra("ZONE_ID", zoneId);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.activity_in_from_right, R.anim.activity_out_to_left);
        if (finishCaller) {
            activity.finish();
        }
    }
}
