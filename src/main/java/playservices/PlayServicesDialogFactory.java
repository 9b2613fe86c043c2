package playservices;

import android.app.Activity;
import android.app.Dialog;

import com.google.android.gms.common.GoogleApiAvailability;

/** Builds the Google Play services dialog that tells the user to install, enable or update Play services. */
public final class PlayServicesDialogFactory {

    private PlayServicesDialogFactory() {
    }

    /**
     * @param dialogId    the caller's id for the dialog (Play services does not use it)
     * @param activity    the activity that shows the dialog
     * @param requestCode the request code the resolution reports back with
     */
    public static Dialog create(int dialogId, Activity activity, int requestCode) {
        GoogleApiAvailability availability = GoogleApiAvailability.getInstance();
        int status = availability.isGooglePlayServicesAvailable(activity);
        return availability.getErrorDialog(activity, status, requestCode);
    }
}
