/*
 * Lays out picker items and treats the child whose center is within 20 px of the horizontal middle
 * as selected. After each horizontal scroll step and layout pass, children get alpha 1.0 when
 * selected and 0.9 otherwise, and their style is posted to their queues. When scrolling goes idle,
 * the most opaque child's adapter position goes to the scroll-stop listener. Smooth scrolls center
 * their target.
 */
package com.brabevo.timeline.picker

import android.content.Context
import android.util.DisplayMetrics
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView
import com.brabevo.timeline.R
import kotlin.math.abs

class ItemPickerManager(val context: Context, orientation: Int, reverseLayout: Boolean) :
    LinearLayoutManager(context, orientation, reverseLayout) {
    private var smoothScrolling = false
    /**
     * A no-op until set, so scroll stops are ignored by default.
     */
    private var onScrollStopListener: ((Int) -> Unit) = {}
    private val selectedAlpha = 1.0f
    private val unselectedAlpha = 0.9f
    private val centerThresholdPx = 20
    private val logTag = "ItemPickerManager"

    fun setOnScrollStopListener(listener: ((Int) -> Unit)) {
        onScrollStopListener = listener
    }

    /**
     * Posts the item state (selection, text color, icon) to the view's message queue.
     */
    private fun postItemState(view: View, selected: Boolean, @ColorRes colorRes: Int, @DrawableRes iconRes: Int) {
        // Runs later, in posting order, so of two posts for one view the later one's values
        // remain.
        view.post {
            view.isSelected = selected
            view.findViewById<TextView>(R.id.text_item)!!.setTextColor(
                ContextCompat.getColor(context, colorRes)
            )
            view.findViewById<ImageView>(R.id.ic_item_selector)!!.setImageResource(iconRes)
        }
    }

    override fun scrollHorizontallyBy(dx: Int, recycler: RecyclerView.Recycler?, state: RecyclerView.State?): Int {
        val scrolled = super.scrollHorizontallyBy(dx, recycler, state)
        updateItemStates()
        return scrolled
    }

    override fun smoothScrollToPosition(recyclerView: RecyclerView, state: RecyclerView.State?, position: Int) {
        try {
            smoothScrolling = true
            val smoothScroller: RecyclerView.SmoothScroller = CenterSmoothScroller(context)
            smoothScroller.targetPosition = position
            startSmoothScroll(smoothScroller)
        } catch (e: IllegalArgumentException) {
            Log.e(logTag, "Couldn't complete smoothScroll", e)
        }
    }

    override fun onLayoutChildren(recycler: RecyclerView.Recycler?, state: RecyclerView.State) {
        super.onLayoutChildren(recycler, state)
        updateItemStates()
    }

    /**
     * When scrolling stops, reports the position of the most opaque (centered) child.
     */
    override fun onScrollStateChanged(state: Int) {
        super.onScrollStateChanged(state)
        if (state == RecyclerView.SCROLL_STATE_IDLE) {
            var maxAlpha = 0f
            var offset = 0
            for (i in 0 until childCount) {
                // Strict comparison keeps the first of equal children, so if none is centered,
                // child 0 is reported. With no children nothing is reported.
                if (maxAlpha < getChildAt(i)!!.alpha) {
                    maxAlpha = getChildAt(i)!!.alpha
                    offset = i
                }
            }
            getChildAt(offset)?.let {
                onScrollStopListener(getPosition(it))
            }
        }
    }

    private fun updateItemStates() {
        if (childCount == 0) { return }
        // The test is on width only; vertical scrolling is not overridden, so there states refresh
        // only on layout.
        val rvCenterX = width / 2f
        for (i in 0 until childCount) {
            getChildAt(i)?.let { child ->
                val childCenterX = (getDecoratedLeft(child) + getDecoratedRight(child)) / 2f
                // Each child is first posted as unselected; a centered child's later post runs
                // after it and wins.
                postItemState(child, false, R.color.cool_gray, R.drawable.ic_selector_prev)
                // With width 1000 the center is 500: a child at 470..540 (center 505) is 5 px off
                // and selected, one at 400..460 is not.
                val selected = abs(childCenterX - rvCenterX) < centerThresholdPx
                if (selected) {
                    postItemState(child, true, R.color.dark, R.drawable.ic_selector_cur)
                    child.alpha = selectedAlpha
                } else {
                    child.alpha = unselectedAlpha
                }
            }
        }
    }

    class CenterSmoothScroller(context: Context) : LinearSmoothScroller(context) {
        override fun calculateDtToFit(viewStart: Int, viewEnd: Int, boxStart: Int, boxEnd: Int, snapPreference: Int): Int {
            // Box 0..1000 (center 500) and view 700..900 (center 800) give -300, moving the view
            // 300 px toward the start so the centers meet.
            return (boxStart + (boxEnd - boxStart) / 2) - (viewStart + (viewEnd - viewStart) / 2)
        }

        override fun calculateSpeedPerPixel(displayMetrics: DisplayMetrics): Float {
            // Milliseconds per pixel: at 440 dpi about 0.45, so 1000 px takes roughly 455 ms.
            return 200f / displayMetrics.densityDpi
        }
    }

}
