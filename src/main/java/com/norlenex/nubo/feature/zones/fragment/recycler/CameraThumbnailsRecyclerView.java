/*
 * Lets a tap on empty space in the grid be reported separately from taps on thumbnails.
 * onTouchEvent records where a gesture went down. On the matching up event, if a listener is set,
 * it checks that the finger moved less than the system touch slop on both axes and that no child
 * lies under the lift point. Only then is the listener called. Every event still goes to
 * RecyclerView's own handling, so scrolling and item clicks work as before.
 */
package com.norlenex.nubo.feature.zones.fragment.recycler;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

/** A thumbnail grid that also reports taps on its empty area, between or after the thumbnails. */
public class CameraThumbnailsRecyclerView extends RecyclerView {

    /** Called when a tap lands where there is no thumbnail. */
    public interface OnNoChildClickListener {
        void onNoChildClick();
    }

    private OnNoChildClickListener noChildClickListener;
    /**
     * Set on each ACTION_DOWN and read on the following ACTION_UP.
     */
    private float downX;
    private float downY;

    public CameraThumbnailsRecyclerView(Context context) {
        super(context);
    }

    public CameraThumbnailsRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnNoChildClickListener(OnNoChildClickListener listener) {
        this.noChildClickListener = listener;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (e.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = e.getX();
            downY = e.getY();
        } else if (e.getActionMasked() == MotionEvent.ACTION_UP && noChildClickListener != null) {
            // Touch slop is in pixels, scaled for the screen density.
            int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
            // With a slop of 16 px, lifting 10 px right and 3 px down counts as a tap, while 20 px
            // right does not.
            boolean tap = Math.abs(e.getX() - downX) < slop && Math.abs(e.getY() - downY) < slop;
            // Uses the lift point, so a tap ending on a thumbnail is not reported.
            if (tap && findChildViewUnder(e.getX(), e.getY()) == null) {
                noChildClickListener.onNoChildClick();
            }
        }
        // The listener never consumes the event. The result is always RecyclerView's own.
        return super.onTouchEvent(e);
    }
}
