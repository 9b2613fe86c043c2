package permission;

import android.Manifest;
import android.app.Activity;
import android.os.Build;

import androidx.annotation.RequiresApi;

/**
 * Picks the permissions this SDK level needs and can prompt for the missing ones.
 */
public class PermissionGate {

    public final Activity activity;
    public final ContextPermissionChecker permissionChecker;
    public final AndroidPermissionRequester permissionRequester;

    public PermissionGate(Activity activity) {
        this.activity = activity;
        this.permissionChecker = new ContextPermissionChecker();
        this.permissionRequester = new AndroidPermissionRequester();
    }

    /**
     * From API 33 images and video replace WRITE_EXTERNAL_STORAGE. With requested=false this only
     * checks; true also prompts. Returns true only if everything is already granted.
     */
    public boolean requestPermissions(boolean requested) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            return requestMediaPermissions(requested);
        } else {
            return requestStoragePermission(requested);
        }
    }

    /**
     * Check if the WRITE_EXTERNAL permission has been granted.
     * If the permission is required, request it and notify the caller.
     *
     * @param requested indicate if a permission is required or not
     * @return true if permission is already granted, false otherwise
     */
    public final boolean requestStoragePermission(boolean requested) {
        if (!permissionChecker.hasStoragePermission()) {
            if (requested) {
                permissionRequester.requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, activity);
            }
            return false;
        } else {
            return true;
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.TIRAMISU)
    public final boolean requestMediaPermissions(boolean requested) {
        // Both grants are read before any request, so each missing one is asked for separately.
        boolean hasImagesPermission = permissionChecker.hasImagesPermission();
        boolean hasVideoPermission = permissionChecker.hasVideoPermission();

        if (hasImagesPermission && hasVideoPermission) {
            return true;
        } else {
            if (requested) {
                if (!hasImagesPermission) {
                    permissionRequester.requestPermission(Manifest.permission.READ_MEDIA_IMAGES, activity);
                }
                // If both are missing, only images is asked for now; video is asked for on a later call.
                else if (!hasVideoPermission) {
                    permissionRequester.requestPermission(Manifest.permission.READ_MEDIA_VIDEO, activity);
                }
            }
            // Returns false even after prompting, because the grant result arrives later through
            // the activity callback.
            return false;
        }
    }
}
