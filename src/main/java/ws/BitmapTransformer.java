/*
 * Center-crops a snapshot to the thumbnail's aspect ratio and then scales it to a pixel size fixed
 * once from the screen density.
 */
package ws;

import android.content.Context;
import android.graphics.Bitmap;

/** Cuts a snapshot to the timeline thumbnail's size (100 x 56 dp), filling it and cropping the overflow evenly. */
public class BitmapTransformer {

    private static final int WIDTH_DP = 100;
    private static final int HEIGHT_DP = 56;

    private final int width;
    private final int height;

    public BitmapTransformer(Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        width = Math.max(1, (int) (WIDTH_DP * density));
        height = Math.max(1, (int) (HEIGHT_DP * density));
    }

    public Bitmap transform(Bitmap source) {
        // The larger ratio makes the image cover the target. For example, 1920x1080 into 200x112
        // gives a scale of 0.10417, a crop of 1920x1075 and a vertical offset of 2.
        float scale = Math.max((float) width / source.getWidth(), (float) height / source.getHeight());
        int cropWidth = Math.min(source.getWidth(), Math.round(width / scale));
        int cropHeight = Math.min(source.getHeight(), Math.round(height / scale));
        Bitmap cropped = Bitmap.createBitmap(source, (source.getWidth() - cropWidth) / 2,
                (source.getHeight() - cropHeight) / 2, cropWidth, cropHeight);
        return Bitmap.createScaledBitmap(cropped, width, height, true);
    }
}
