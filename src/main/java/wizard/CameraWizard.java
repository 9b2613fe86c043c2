package wizard;

import android.app.Activity;

import com.norlenex.nubo.application.M2Application;
import com.norlenex.nubo.feature.setup.cloud_camera.WizardCameraActivity;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import logging.Logger2;

/** Starts adding a camera from the screens that offer it. */
public enum CameraWizard {

    INSTANCE;

    /** The account has no camera yet: opens the add-camera wizard with the supported models, outside any zone. */
    public void noCamerasInAccount(Activity activity, M2Application application) {
        M2Application.getWizardRepository().loadWizards()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(models -> activity.startActivity(WizardCameraActivity.createIntent(application, models, -1)),
                        error -> Logger2.log("CameraWizard", "Failed to get supported Wizard models: " + error.getMessage()));
    }
}
