package scrolling

import android.view.MotionEvent
import android.view.VelocityTracker
import android.view.View
import android.view.ViewConfiguration
import android.widget.OverScroller
import drawing.ScrollListener
import kotlin.math.abs

/**
 * The scroll position of a time axis view, in pixels back from its newest time: drags, flings and
 * animated scrolls (OverScroller, moved on each animation frame and by the view's computeScroll),
 * reported to its ScrollListener.
 */
class TimelineScroller(private val view: View) {
    private val overScroller = OverScroller(view.context)
    private val config = ViewConfiguration.get(view.context)
    private var velocityTracker: VelocityTracker? = null
    private var listener: ScrollListener? = null
    private var position = 0f
    private var maxOffset = 0f
    private var downY = 0f
    private var lastY = 0f
    private var dragging = false
    private val frame = Runnable { update(false) }

    val offset: Float
        get() = position

    fun setScrollListener(listener: ScrollListener) {
        this.listener = listener
    }

    /** Sets how far back the axis scrolls: the offset of its oldest time. */
    fun setOffset(maxOffset: Float) {
        this.maxOffset = maxOffset
        position = position.coerceIn(0f, maxOf(0f, maxOffset))
    }

    /** Scrolls smoothly to the offset, reported as a scroll that starts now. */
    fun setTargetOffset(targetOffset: Float) {
        overScroller.forceFinished(true)
        overScroller.startScroll(0, position.toInt(), 0, targetOffset.toInt() - position.toInt())
        listener?.onScrollStart()
        nextFrame()
    }

    /** Moves a running scroll on to this frame (to its end with finish) and reports when it has ended. */
    fun update(finish: Boolean) {
        if (overScroller.isFinished) {
            return
        }
        if (finish) overScroller.abortAnimation() else overScroller.computeScrollOffset()
        moveTo(overScroller.currY.toFloat())
        if (overScroller.isFinished) listener?.onScrollEnd() else nextFrame()
    }

    /** A finger on the axis: down stops a running scroll, a move past the touch slop drags, up flings. */
    fun handleTouch(event: MotionEvent): Boolean {
        val tracker = velocityTracker ?: VelocityTracker.obtain().also { velocityTracker = it }
        tracker.addMovement(event)
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                stop()
                downY = event.y
                lastY = event.y
                dragging = false
                listener?.onScrollTouched()
            }
            MotionEvent.ACTION_MOVE -> {
                if (!dragging && abs(event.y - downY) > config.scaledTouchSlop) {
                    dragging = true
                    stop()
                }
                if (dragging) {
                    moveTo(position + lastY - event.y)
                    lastY = event.y
                }
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                tracker.computeCurrentVelocity(1000, config.scaledMaximumFlingVelocity.toFloat())
                val velocity = -tracker.yVelocity.toInt()
                tracker.recycle()
                velocityTracker = null
                if (dragging) {
                    dragging = false
                    listener?.onScrollStart()
                    if (abs(velocity) > config.scaledMinimumFlingVelocity) {
                        overScroller.fling(0, position.toInt(), 0, velocity, 0, 0, 0, maxOffset.toInt())
                        nextFrame()
                    } else {
                        listener?.onScrollEnd()
                    }
                }
            }
        }
        return true
    }

    private fun nextFrame() {
        view.removeCallbacks(frame)
        view.postOnAnimation(frame)
    }

    private fun stop() {
        if (!overScroller.isFinished) {
            overScroller.forceFinished(true)
            listener?.onScrollEnd()
        }
    }

    /** The listener keeps the range up to date (setOffset), which bounds the new position. */
    private fun moveTo(newOffset: Float) {
        position = newOffset.coerceAtLeast(0f)
        listener?.onScrollPositionChanged()
        view.invalidate()
    }
}
