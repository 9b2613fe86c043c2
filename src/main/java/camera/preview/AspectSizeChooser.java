package camera.preview;

import android.graphics.Rect;

import com.journeyapps.barcodescanner.Size;

/**
 * A SizeChooser that prefers sizes close to the viewfinder in scale and, above all, in aspect ratio.
 */
public class AspectSizeChooser extends SizeChooser {
    public static final String TAG2 = AspectSizeChooser.class.getSimpleName();

    // Inverts values below 1, so that the result is always >= 1.
    public static float inverseIfBelowOne(float input) {
        // 0.5 and 2 both give 2, so a size too small or too large by the same factor scores the
        // same. An input of 0 gives Infinity.
        return input < 1 ? 1 / input : input;
    }

    @Override
    public Rect getBounds(Size viewfinderSize, Size previewSize) {
        return new Rect(0, 0, previewSize.width, previewSize.height);
    }

    @Override public float score(Size previewSize, Size viewfinderSize) {
        // Sizes with a zero or negative dimension score 0, so they sort last.
        if (previewSize.width <= 0 || previewSize.height <= 0) {
            return 0f;
        }

        // Scale score: 1 when both dimensions match, lower the further apart they are.
        float widthRatio = (float) previewSize.width / viewfinderSize.width;
        widthRatio = inverseIfBelowOne(widthRatio);
        float heightRatio = (float) previewSize.height / viewfinderSize.height;
        heightRatio = inverseIfBelowOne(heightRatio);
        // Example: 1920x1080 against a 1280x720 viewfinder gives both ratios 1.5, so the score is
        // 1/2.25, about 0.44.
        float score = 1f / widthRatio / heightRatio;

        // A mismatch in aspect ratio is penalized by its cube.
        float cameraAspect = (float) previewSize.width / previewSize.height;
        float viewfinderAspect = (float) viewfinderSize.width / viewfinderSize.height;
        float aspectRatio = inverseIfBelowOne(cameraAspect / viewfinderAspect);
        // Example: 4:3 against 16:9 gives 0.75, inverted to 1.333. Cubed that is 2.37, so the
        // penalty is about 0.42.
        float cropPenalty = 1 / aspectRatio / aspectRatio / aspectRatio;
        score *= cropPenalty;
        return score;
    }
}
