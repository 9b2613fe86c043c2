package animation;

import android.view.View;
import android.view.animation.Animation;

/** Sets a view to the given visibility once an animation on it ends. */
public class VisibilityAnimationListener implements Animation.AnimationListener {

    private final View view;
    private final int visibility;

    public VisibilityAnimationListener(View view, int visibility) {
        this.view = view;
        this.visibility = visibility;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        view.setVisibility(visibility);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
