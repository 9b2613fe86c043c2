/*
 * Builds a pulse animation that scales the target view up and back on both axes at the same time,
 * repeating without end.
 */
package animation2;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.view.View;

import com.daimajia.androidanimations.library.BaseViewAnimator;

public class PulseAnimator extends BaseViewAnimator {

    @Override
    public void prepare(View target) {
        // Each cycle goes 1 to 1.3 and back to 1, so the view grows by 30% and returns to its
        // normal size.
        float[] pulseScale = new float[]{1, 1.3f, 1};

        ValueAnimator sY = ObjectAnimator.ofFloat(target, "scaleY", pulseScale);
        ValueAnimator sX = ObjectAnimator.ofFloat(target, "scaleX", pulseScale);

        // Both axes repeat forever, so the pulse keeps running until the animation is stopped from
        // outside.
        sY.setRepeatCount(ValueAnimator.INFINITE);
        sX.setRepeatCount(ValueAnimator.INFINITE);

        getAnimatorAgent().playTogether(sY, sX);
    }

}
