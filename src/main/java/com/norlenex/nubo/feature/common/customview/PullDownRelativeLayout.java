/*
 * Gives the whole layout a damped pull-down gesture, active only while the attached listener
 * exists and reports it can proceed. Downward drags move translationY by steps capped at
 * MAX_DRAG_STEP and scaled down as the pull nears a quarter of the layout's own height. Releasing
 * past a tenth of the height calls the listener's perform, and each up or cancel snaps back
 * through resetDrag. Drag moves are consumed, and only short taps reach the children on release.
 */
package com.norlenex.nubo.feature.common.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import actions.ActionHost;

public class PullDownRelativeLayout extends RelativeLayout implements ActionHost {

    public static final String TAG = "PullDownRelativeLayout";
    public static final int DRAG_NONE = 0;
    public static final float MAX_DRAG_STEP = 10.0f;
    public static final int CLICK_SLOP = 20;

    public PullDownRelativeLayout(Context context) {
        super(context);
    }

    public PullDownRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PullDownRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ActionListener listener;
    public float lastY;

    @Override
    public void setActionListener(ActionListener listener) {
        this.listener = listener;
    }

    public float downY, downX;

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (listener != null && listener.canProceed()) {
            // Shared by the cases; ignored on ACTION_DOWN.
            float dragDistance = ev.getRawY() - lastY;
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    downY = ev.getRawY();
                    downX = ev.getRawX();
                    lastY = downY;
                    return super.dispatchTouchEvent(ev);
                case MotionEvent.ACTION_MOVE:
                    float currentY = ev.getRawY();
                    float currentPullDistance = getTranslationY();
                    float viewHeight = getHeight();

                    dragDistance = Math.min(dragDistance, MAX_DRAG_STEP);
                    float ratio = 1.0f;
                    // Example with height 800: the thresholds are 200, 133, 100, 80, 66.7, 57, 50
                    // and 44.4. A translation of 90 is over 80 but not over 100, so the ratio is
                    // 0.6 and a 10 px step moves 6 px.
                    if (currentPullDistance > viewHeight / 4) {
                        ratio = 0.2f;
                    } else if (currentPullDistance > viewHeight / 6) {
                        ratio = 0.35f;
                    } else if (currentPullDistance > viewHeight / 8){
                        ratio = 0.5f;
                    } else if (currentPullDistance > viewHeight / 10) {
                        ratio = 0.6f;
                    } else if (currentPullDistance > viewHeight / 12) {
                        ratio = 0.7f;
                    } else if (currentPullDistance > viewHeight / 14) {
                        ratio = 0.8f;
                    } else if (currentPullDistance > viewHeight / 16) {
                        ratio = 0.85f;
                    } else if (currentPullDistance > viewHeight / 18) {
                        ratio = 0.9f;
                    }
                    dragDistance *= ratio;
                    currentPullDistance += dragDistance;
                    lastY = currentY;
                    // Translation never goes negative; an upward drag past zero is clamped to 0
                    // and passed to the children.
                    if (currentPullDistance >= DRAG_NONE) {
                        setTranslationY(currentPullDistance);
                        return true;
                    }
                    setTranslationY(DRAG_NONE);
                    break;
                case MotionEvent.ACTION_CANCEL:
                    resetDrag();
                    return super.dispatchTouchEvent(ev);
                case MotionEvent.ACTION_UP:
                    // The threshold uses integer division: with height 800 the pull must exceed 80
                    // px.
                    if (getTranslationY() > getHeight() / 10) { // reach threshold for the event to be triggered
                        if (listener != null) {
                            listener.perform();
                        }
                    }
                    resetDrag();
                    if (isClick(ev)) {
                        return super.dispatchTouchEvent(ev);
                    } else {
                        return true;
                    }
            }
        } else {
            // handle upward drag that happens after fully collapsing by a touch event
            if (ev.getY() > lastY) {
                lastY = ev.getY();
            } else {
                // Any event whose local Y is not below lastY snaps the layout back, even
                // mid-gesture.
                resetDrag();
            }
            return super.dispatchTouchEvent(ev);
        }

        return super.dispatchTouchEvent(ev);
    }

    /**
     * True only when both axes moved at most CLICK_SLOP raw pixels since the down.
     */
    public final boolean isClick(MotionEvent event) {
        return Math.abs(event.getRawX() - downX) <= CLICK_SLOP && Math.abs(event.getRawY() - downY) <= CLICK_SLOP;
    }

    /**
     * Resets only translation and lastY; the layout size is untouched.
     */
    public final void resetDrag() {
        lastY = DRAG_NONE;
        setTranslationY(DRAG_NONE);
    }
}
