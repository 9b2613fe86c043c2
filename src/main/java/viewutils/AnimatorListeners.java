package viewutils;

import android.animation.Animator;

/** Animator listeners that let callers override only the callback they need. */
public final class AnimatorListeners {

    private AnimatorListeners() {
    }

    /** An Animator.AnimatorListener that only acts when the animation ends. */
    public abstract static class AnimatorEndListener implements Animator.AnimatorListener {

        @Override
        public void onAnimationStart(Animator animation) {
        }

        @Override
        public void onAnimationCancel(Animator animation) {
        }

        @Override
        public void onAnimationRepeat(Animator animation) {
        }
    }
}
