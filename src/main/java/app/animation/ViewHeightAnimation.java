/*
 * Animates a view's height from the height it had when the animation was built to a target height,
 * by rewriting its layout height on each frame and requesting a new layout.
 */
package app.animation;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class ViewHeightAnimation extends Animation {

    public View view;
    public int startHeight;
    public int targetHeight;

    public ViewHeightAnimation(View view, int targetHeight, int duration, boolean fillAfter) {
        setDuration(duration);
        setFillAfter(fillAfter);

        this.view = view;
        this.targetHeight = targetHeight;
        // Read at construction, so a view that has not been measured yet starts from 0.
        this.startHeight = view.getMeasuredHeight();
    }

    @Override
    public void applyTransformation(float interpolatedTime, Transformation t) {
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        // Linear blend truncated to int: start 100, target 300 and interpolatedTime 0.25 give 100
        // + 200 * 0.25 = 150.
        layoutParams.height = (int) (startHeight + (targetHeight - startHeight) * interpolatedTime);
        view.requestLayout();
    }

    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
    }

    @Override
    public boolean willChangeBounds() {
        return true;
    }
}
