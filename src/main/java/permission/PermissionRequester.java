/*
 * Contract for issuing runtime permission requests from an activity, either per permission or by
 * name.
 */
package permission;

import android.app.Activity;

public interface PermissionRequester {

    void requestStoragePermission(Activity activity);

    void requestImagesPermission(Activity activity);

    void requestVideoPermission(Activity activity);

    void requestPermission(String permission, Activity activity);
}
