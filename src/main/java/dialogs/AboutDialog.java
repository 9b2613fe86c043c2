/*
 * Fills a platform alert dialog in its constructor: the app's name as title, a message formatted
 * with the installed version, and one button that dismisses it.
 */
package dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageManager;

import com.norlenex.nubo.R;

/** The "About" dialog of the account settings: the app's name and version, closed with one button. */
public class AboutDialog extends AlertDialog {

    public AboutDialog(Context context) {
        super(context);
        setTitle(context.getString(R.string.app_name));
        setMessage(context.getString(R.string.AboutMessage, versionName(context)));
        setButton(BUTTON_POSITIVE, context.getString(R.string.GotIt), (dialog, which) -> dismiss());
    }

    private static String versionName(Context context) {
        try {
            // When the package is not found or has no version name, the message gets an empty
            // version instead of failing.
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return name != null ? name : "";
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
