package util;

import android.content.Context;
import android.os.Environment;

import androidx.annotation.Nullable;

import java.io.File;

/** Where the app keeps the event videos it downloads: the shared Downloads folder. */
public final class StorageDirs {

    private StorageDirs() {
    }

    /** The folder downloaded event clips are written to (and shared from). */
    public static File getDownloadsDir() {
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
    }

    public static File getDownloadDir(Context context) {
        return getDownloadsDir();
    }

    public static File getVideoDir(Context context) {
        return getDownloadsDir();
    }

    /** The path of the downloads folder, or of a sub-folder of it when one is named. */
    public static String getRecordingsPath(@Nullable String subFolder) {
        File dir = subFolder == null ? getDownloadsDir() : new File(getDownloadsDir(), subFolder);
        return dir.getPath();
    }
}
