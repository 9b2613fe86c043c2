/*
 * Builds a dialog with a title and a message from string resources, inserting the app name into
 * the message.
 */
package permission;

import android.app.Activity;
import android.app.Dialog;

import dialog.AlertDialogBuilder;

import com.norlenex.nubo.R;

import java.util.Locale;

public class PermissionDialogs {

    public static Dialog createPermissionDialog(Activity context) {
        String message = context.getString(R.string.AllowPermisionToSaveSnapshot);
        String appName = context.getString(R.string.app_name);
        // The app name is passed twice, filling two placeholders; Locale.ENGLISH keeps the
        // formatting independent of the device locale.
        String formattedMessage = String.format(Locale.ENGLISH, message, appName, appName);
        final AlertDialogBuilder builder = new AlertDialogBuilder(context)
                .setTitle(context.getString(R.string.Ooops))
                .setMessage(formattedMessage);
        return builder.create();
    }
}
