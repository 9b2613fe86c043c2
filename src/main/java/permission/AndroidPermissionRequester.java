/*
 * Asks the system for one runtime permission at a time through ActivityCompat.requestPermissions,
 * tagging each request with its own request code so the activity's result callback can tell them
 * apart. requestPermission is the entry point that takes a permission name: it matches the name
 * and forwards to the dedicated method, which logs and issues the request.
 */
package permission;

import android.Manifest;
import android.app.Activity;
import android.os.Build;
import android.util.Log;

import androidx.annotation.RequiresApi;
import androidx.core.app.ActivityCompat;

public class AndroidPermissionRequester implements PermissionRequester{

    public static final String TAG = "AndroidPermissionRequester";
    /**
     * Request codes sent with each request and echoed back to the activity's
     * onRequestPermissionsResult; they must stay distinct.
     */
    public static final int REQUEST_CODE_STORAGE = 1;
    public static final int REQUEST_CODE_IMAGES = 2;
    public static final int REQUEST_CODE_VIDEO = 3;
    public static final int REQUEST_CODE_FINE_LOCATION = 4;

    @Override
    public void requestStoragePermission(Activity activity) {
        Log.e(TAG, "Requesting WRITE_EXTERNAL_STORAGE permission");
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_CODE_STORAGE);
    }

    @RequiresApi(api = Build.VERSION_CODES.TIRAMISU)
    @Override
    public void requestImagesPermission(Activity activity) {
        Log.e(TAG, "Requesting READ_MEDIA_IMAGES permission");
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.READ_MEDIA_IMAGES}, REQUEST_CODE_IMAGES);
    }

    @RequiresApi(api = Build.VERSION_CODES.TIRAMISU)
    @Override
    public void requestVideoPermission(Activity activity) {
        Log.e(TAG, "Requesting READ_MEDIA_VIDEO permission");
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.READ_MEDIA_VIDEO}, REQUEST_CODE_VIDEO);
    }

    @Override
    public void requestPermission(String permission, Activity activity) {
        // A permission not matched below, such as fine location, is ignored without any request; a
        // null permission throws NullPointerException from equals.
        if (permission.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            requestStoragePermission(activity);
        } else if (permission.equals(Manifest.permission.READ_MEDIA_IMAGES)) {
            // The media permissions exist only from API 33 (TIRAMISU), so on older devices this
            // branch sends nothing.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                requestImagesPermission(activity);
            }
        } else if (permission.equals(Manifest.permission.READ_MEDIA_VIDEO)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                requestVideoPermission(activity);
            }
        }
    }
}
