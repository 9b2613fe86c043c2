/*
 * Turns vertical drags on the whole layout into a damped downward translation that reveals a
 * content view, but only while the attached listener exists and reports it can proceed.
 * dispatchTouchEvent records the down point and the first measured height. It then moves
 * translationY by capped, ratio-scaled steps, and on up or cancel calls restoreLayoutPosition to
 * snap back. Releasing beyond the content height calls the listener's perform. Whether the content
 * counts as shown is held only in the content view's alpha, which sets the floor for translation
 * and the height restored afterwards. contentView must be set before an up or cancel event reaches
 * restoreLayoutPosition.
 */
package com.norlenex.nubo.feature.common.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import logging.Logger2;

import actions.ActionHost;

public class PullDownAnimationRelativeLayout extends RelativeLayout implements ActionHost {

    public static final String TAG = "PullDownRelativeLayout";
    /**
     * Value that translation and lastY are reset to.
     */
    public static final int DRAG_NONE = 0;
    /**
     * Cap, in raw pixels, on one downward move step; upward steps are not capped because Math.min
     * only limits positive values, so a 25 px jump down applies only 10.
     */
    public static final float MAX_DRAG_STEP = 10.0f;
    /**
     * Largest raw-pixel distance, per axis, between down and up for the up event to be forwarded
     * as a tap.
     */
    public static final int CLICK_SLOP = 20;

    public PullDownAnimationRelativeLayout(Context context) {
        super(context);
    }

    public PullDownAnimationRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PullDownAnimationRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Drag handling runs only when this is non-null and canProceed returns true; otherwise events
     * take the fallback branch.
     */
    public ActionListener listener;
    /**
     * Raw Y of the previous event on the drag path, but the fallback branch stores view-local Y
     * here instead.
     */
    public float lastY;

    @Override
    public void setActionListener(ActionListener listener) {
        this.listener = listener;
    }

    public View contentView;

    /**
     * Static accessor used by the Runnable in showContent.
     */
    public static View getContentView(PullDownAnimationRelativeLayout layout) {
        return layout.contentView;
    }

    public void setContentView(View contentView) {
        this.contentView = contentView;
    }

    // Currently the content is visible if and only if it's alpha is > 0
    public final boolean contentIsVisible() {
        return contentView.getAlpha() > 0;
    }

    /**
     * Raw coordinates of the last ACTION_DOWN, compared by isClick on release.
     */
    public float downY, downX;

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (listener != null && listener.canProceed()) {
            // Computed before the switch because every case shares lastY; the down case ignores
            // it.
            float dragDistance = ev.getRawY() - lastY;
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    downY = ev.getRawY();
                    downX = ev.getRawX();
                    lastY = downY;

                    // Captured once as the full height to restore later; it stays zero and is
                    // retried on later downs while the layout is unmeasured.
                    if (initialHeight == 0) {
                        initialHeight = getMeasuredHeight();
                    }

                    return super.dispatchTouchEvent(ev);
                case MotionEvent.ACTION_MOVE:
                    float currentY = ev.getRawY();
                    float currentPullDistance = getTranslationY();

                    // Caps the step at MAX_DRAG_STEP.
                    dragDistance = Math.min(dragDistance, MAX_DRAG_STEP);
                    float ratio = 1.0f;
                    // Damping grows with pull depth relative to the content height: with content
                    // 200 px and translation 120, which is over 100, the ratio is 0.8 and a 10 px
                    // step moves 8 px. Pulling past the full height sets alpha to 1, marking
                    // content as shown and raising the floor.
                    if (contentView != null) {
                        if (currentPullDistance > contentView.getHeight()) {
                            // the view is fully down
                            ratio = 0.6f;
                            contentView.setAlpha(1);
                        } else if (currentPullDistance > contentView.getHeight() / 2) {
                            ratio = 0.8f;
                        } else if (currentPullDistance > contentView.getHeight() / 4) {
                            ratio = 0.9f;
                        }
                    }
                    dragDistance *= ratio;
                    currentPullDistance += dragDistance;
                    lastY = currentY;

                    // The floor is the content's measured height while it is shown, else 0. Moves
                    // at or above it are consumed, so children never see them.
                    if (currentPullDistance >= getCurrentYZeroPosition()) {
                        setTranslationY(currentPullDistance);
                        return true;
                    }
                    // Below the floor the translation is held at no more than the floor, and the
                    // move falls through to the children.
                    setTranslationY(Math.min(getTranslationY(), getCurrentYZeroPosition()));
                    break;
                case MotionEvent.ACTION_CANCEL:
                    restoreLayoutPosition();
                    return super.dispatchTouchEvent(ev);
                case MotionEvent.ACTION_UP:
                    // Release beyond the content height triggers the action; contentView must be
                    // non-null here.
                    if (getTranslationY() > contentView.getHeight()) {
                        if (listener != null) {
                            listener.perform();
                        }
                    }
                    restoreLayoutPosition();

                    // Only process as click if the down and up points have been sufficiently close to each other
                    if (isClick(ev)) {
                        // Short taps still reach the children; the drag was already undone above.
                        return super.dispatchTouchEvent(ev);
                    } else {
                        return true;
                    }
            }
        } else {
            // handle upward drag that happens after fully collapsing by a touch event
            if (ev.getY() > lastY) {
                // In this branch lastY holds view-local Y, not raw Y.
                lastY = ev.getY();
            } else {
                // prevent upward drag by drag after contents has been collapsed
                if (!contentIsVisible()) {
                    restoreLayoutPosition();
                }
            }
            return super.dispatchTouchEvent(ev);
        }

        return super.dispatchTouchEvent(ev);
    }

    /**
     * Translation floor and the amount the layout height is reduced by: the content's measured
     * height while alpha is above 0, else 0.
     */
    private float getCurrentYZeroPosition() {
        return contentIsVisible() ? contentView.getMeasuredHeight() : 0;
    }

    /**
     * Down at (100,200) and up at (115,218) is a tap; an up at (100,225) is not, because 25
     * exceeds the slop.
     */
    public final boolean isClick(MotionEvent event) {
        Logger2.log(TAG, "isClick: X: " + event.getRawX() + " " + downX);
        Logger2.log(TAG, "isClick: Y: " + event.getRawY() + " " + downY);
        return Math.abs(event.getRawX() - downX) <= CLICK_SLOP && Math.abs(event.getRawY() - downY) <= CLICK_SLOP;
    }

    public float initialHeight;

    /**
     * The floor is read before alpha can change. With initialHeight 600 and shown content measured
     * at 150, the height becomes 450; with hidden content it becomes 600 and alpha is forced to 0.
     */
    public final void restoreLayoutPosition() {
        float currentY = getCurrentYZeroPosition();
        lastY = DRAG_NONE;//SUPPRESS magic_number

        setTranslationY(DRAG_NONE);//SUPPRESS magic_number

        Logger2.log(TAG, "restoreLayoutPosition: " + currentY);
        getLayoutParams().height = (int) (initialHeight - currentY);
        requestLayout();

        if (currentY == 0.0f)
            contentView.setAlpha(0);//SUPPRESS magic_number
    }

    /**
     * Hides the content and clears the drag; the height goes back to initialHeight only if the
     * layout is currently shorter.
     */
    public void resetState() {
        contentView.setAlpha(0);//SUPPRESS magic_number
        setTranslationY(DRAG_NONE);//SUPPRESS magic_number
        lastY = DRAG_NONE;//SUPPRESS magic_number
        if (getMeasuredHeight() < initialHeight) {
            getLayoutParams().height = (int) initialHeight;
            requestLayout();
        }
    }

    /**
     * Posted to the content view's queue, so alpha, and with it contentIsVisible, changes only
     * when the runnable runs.
     */
    public void showContent() {
        contentView.post(new Runnable() {
            @Override
            public void run() {
                getContentView(PullDownAnimationRelativeLayout.this).setAlpha(1f);
            }
        });
    }
}
