/*
 * Pulses a view by scaling it on both axes from 1 to 1.3 and back, with both animators started
 * together.
 */
package animation;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.view.View;

import com.daimajia.androidanimations.library.BaseViewAnimator;

public class PulseAnimator extends BaseViewAnimator {

	@Override
	public void prepare(final View target) {

		float[] values = new float[]{1f, 1.3f, 1f};

		ValueAnimator scaleYAnimator = ObjectAnimator.ofFloat(target, "scaleY", values);
		ValueAnimator scaleXAnimator = ObjectAnimator.ofFloat(target, "scaleX", values);

		// INFINITE makes each animator restart after every pulse, so it never ends on its own and
		// keeps going until stopped.
		scaleYAnimator.setRepeatCount(ValueAnimator.INFINITE);
		scaleXAnimator.setRepeatCount(ValueAnimator.INFINITE);

		getAnimatorAgent().playTogether(scaleYAnimator, scaleXAnimator);
	}
}
