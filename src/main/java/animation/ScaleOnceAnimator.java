/*
 * Plays one small bump on a view: scaleX and scaleY rise together to 1.1 and return to 1, with no
 * repeat.
 */
package animation;

import android.animation.ObjectAnimator;
import android.view.View;

import com.daimajia.androidanimations.library.BaseViewAnimator;

public class ScaleOnceAnimator extends BaseViewAnimator {

	@Override
	public void prepare(View target) {

		float[] values = new float[]{1f, 1.1f, 1f};

		ObjectAnimator scaleYAnim = ObjectAnimator.ofFloat(target, "scaleY", values);
		ObjectAnimator scaleXAnim = ObjectAnimator.ofFloat(target, "scaleX", values);

		getAnimatorAgent().playTogether(scaleYAnim, scaleXAnim);

	}
}
