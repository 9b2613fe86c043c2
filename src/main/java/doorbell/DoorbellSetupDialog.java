package doorbell;

import android.app.Activity;

import com.norlenex.nubo.R;
import com.norlenex.nubo.feature.setup.doorbell.DoorbellWizardActivity;

import dialog.AlertDialogBuilder;

/** Asks before the Wi-Fi setup of a doorbell already in the account starts again, then opens the doorbell wizard for it. */
public class DoorbellSetupDialog {

    private final long zoneId;
    private final long cameraId;
    /** The doorbell runs on mobile data now: the setup moves it to Wi-Fi. */
    private final boolean cellular;

    public DoorbellSetupDialog(long zoneId, long cameraId, boolean cellular) {
        this.zoneId = zoneId;
        this.cameraId = cameraId;
        this.cellular = cellular;
    }

    public void show(Activity activity) {
        new AlertDialogBuilder(activity)
                .setTitle(activity.getString(R.string.SetUpDoorbell))
                .setMessage(activity.getString(cellular ? R.string.DoorbellSetupCellularMessage : R.string.DoorbellSetupMessage))
                .setPositiveText(activity.getString(R.string.Continue))
                .setPositiveAction(() -> activity.startActivity(DoorbellWizardActivity.newIntent(activity, zoneId, cameraId)))
                .withCancelButton()
                .setNegativeText(activity.getString(R.string.Cancel))
                .build()
                .show();
    }
}
