package camera.preview;

import android.graphics.Rect;
import android.util.Log;

import com.journeyapps.barcodescanner.Size;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/** Controls the preview {@link Size}. */
public abstract class SizeChooser {
    public static final String TAG = SizeChooser.class.getSimpleName();

    public abstract Rect getBounds(Size viewfinderSize, Size previewSize);

    public float score(Size previewSize, Size viewfinderSize) {
        return .5f; // Treat all sizes equally by default.
    }

    /** Returns a list of sizes sorted in descending score order. */
    public List<Size> sortByPreference(List<Size> sizes, Size
            viewfinderSize) {
        // With no viewfinder, the list comes back in the caller's order.
        if (viewfinderSize == null) {
            return sizes; // Return early if we don't have a viewfinder preference.
        }
        // Sorts the caller's list in place. The sort is stable, so sizes with equal scores, such
        // as the default 0.5 for all, keep their input order.
        Collections.sort(sizes, new Comparator<Size>() {
            @Override public int compare(Size a, Size b) {
                float aScore = score(a, viewfinderSize);
                float bScore = score(b, viewfinderSize);
                return Float.compare(bScore, aScore);
            }
        });
        return sizes;
    }

    public Size chooseBestSize(List<Size> sizes, Size viewfinderSize) {
        List<Size> sortedSupportedSizes = sortByPreference(sizes, viewfinderSize);
        Log.i(TAG, "Viewfinder size: " + viewfinderSize);
        Log.i(TAG, "Preview in order of preference: " + sortedSupportedSizes);
        // Throws if the list is empty.
        return sortedSupportedSizes.get(0);
    }
}
