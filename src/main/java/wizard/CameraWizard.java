package wizard;

import android.app.Activity;

import com.norlenex.nubo.application.M2Application;
import com.norlenex.nubo.feature.setup.cloud_camera.WizardCameraActivity;

import java.util.Collections;

/** Starts adding a camera from the screens that offer it. */
public enum CameraWizard {

    INSTANCE;

    /** The account has no camera yet: opens the add-camera wizard, outside any zone. */
    public void noCamerasInAccount(Activity activity, M2Application application) {
        activity.startActivity(WizardCameraActivity.createIntent(application, Collections.emptyList(), -1));
    }
}
