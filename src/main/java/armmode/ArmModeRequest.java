package armmode;

import android.app.Activity;
import android.content.Intent;

import com.norlenex.nubo.feature.arm_mode.SwitchArmModeActivity;

import navigation.Route;

/** Opens the arm-mode switch of a camera of a zone, e.g. when the camera has to be armed first. */
public class ArmModeRequest extends Route {

    public final long zoneId;
    public final long cameraId;
    /** True when the request comes from the camera needing arming, not from the user's choice. */
    public final boolean required;

    public ArmModeRequest(long zoneId, long cameraId, boolean required) {
        this.zoneId = zoneId;
        this.cameraId = cameraId;
        this.required = required;
    }

    @Override
    public Intent createIntent(Activity source) {
        return SwitchArmModeActivity.createIntent(source, cameraId);
    }
}
