/*
 * Answers whether specific runtime permissions are granted by checking them against the
 * application context captured once in the constructor; each has...Permission method delegates to
 * hasPermission with one manifest permission name.
 */
package permission;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.annotation.RequiresApi;
import androidx.core.content.ContextCompat;

import com.norlenex.nubo.application.M2Application;

public class ContextPermissionChecker implements PermissionChecker{

    public final Context context;

    public ContextPermissionChecker() {
        // An application context rather than an activity, so the checker needs no activity to be
        // built.
        context = M2Application.getAppContext();
    }

    @Override
    public boolean hasStoragePermission() {
        return hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @Override
    public boolean hasLocationPermission() {
        return hasPermission(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    @RequiresApi(api = Build.VERSION_CODES.TIRAMISU)
    @Override
    public boolean hasVideoPermission() {
        return hasPermission(Manifest.permission.READ_MEDIA_VIDEO);
    }

    @RequiresApi(api = Build.VERSION_CODES.TIRAMISU)
    @Override
    public boolean hasImagesPermission() {
        return hasPermission(Manifest.permission.READ_MEDIA_IMAGES);
    }

    public final boolean hasPermission(String permission) {
        // Any result other than PERMISSION_GRANTED yields false.
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }
}
