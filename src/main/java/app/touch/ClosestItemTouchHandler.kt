/*
 * Turns raw touch events into taps and long presses on rows of a list. Rows are registered through
 * put as an Int position mapped to an item id, and each gesture picks the row with the greatest
 * key not above the down y. The touch x and y are then checked against the menu or snapshot column
 * bounds from TimelineDimens. ACTION_DOWN schedules a long-press runnable on a Handler, while up,
 * cancel or a move past the slop removes it. Up fires a tap only if the long press has not run. A
 * gesture must begin with ACTION_DOWN, and every lateinit listener must be set before the matching
 * event fires.
 */
package app.touch

import android.os.Handler
import android.view.MotionEvent
import android.view.ViewConfiguration
import java.util.TreeMap
import kotlin.math.abs
import dimens.TimelineDimens

class ClosestItemTouchHandler(private val sizeCache: TimelineDimens) : TouchItemController {
  private val longPressTimeout: Int = ViewConfiguration.getLongPressTimeout()
  /**
   * Keys are compared with touch y coordinates through floorEntry. Putting the same key again
   * replaces its item id.
   */
  private val itemPositions: TreeMap<Int, Long> = TreeMap<Int, Long>()
  /**
   * Fixed tolerance of 200 on each axis, not read from ViewConfiguration.
   */
  private val touchSlop: Int = 200
  private var downX: Float = 0.toFloat()
  private var downY: Float = 0.toFloat()
  private var menuDisabled = false
  private val handler: Handler = Handler()
  private lateinit var menuItemClickListener: (itemId: Long) -> Unit
  private lateinit var snapshotItemClickListener: (itemId: Long) -> Unit
  private lateinit var snapshotItemLongClickListener: ((itemId: Long, motion: MotionEvent) -> Unit)

  /**
   * Runs after the long-press timeout and reports a long press on the snapshot column of the row
   * under the down point.
   */
  private inner class LongPressRunnable constructor(val event: MotionEvent) :
    Runnable {

    override fun run() {
      // Uses the stored down coordinates rather than the event's own, so the row matches the one
      // that onTapUp would pick.
      val closestItemKey = itemPositions.floorEntry(downY.toInt())
      if (closestItemKey != null && isInSnapshotItemBounds(
          downX,
          downY,
          closestItemKey.key
        )
      ) {
        // Set before invoking the listener so that the following ACTION_UP skips the tap.
        longPressFired = true
        snapshotItemLongClickListener.invoke(closestItemKey.value, event)
      }
    }
  }

  private lateinit var longPressRunnable: LongPressRunnable
  private var longPressFired = false

  fun doNothing() {}

  override fun clear() {
    itemPositions.clear()
  }

  override fun setOnMenuItemClickListener(onClick: (itemId: Long) -> Unit) {
    menuItemClickListener = onClick
  }

  override fun setOnSnapshotItemClickListener(onClick: (itemId: Long) -> Unit) {
    snapshotItemClickListener = onClick
  }

  override fun onTouchEvent(event: MotionEvent) {
    when (event.action) {
      MotionEvent.ACTION_DOWN -> {
        downX = event.x
        downY = event.y
        longPressFired = false
        // Holds a copy from MotionEvent.obtain because the framework may reuse the original event
        // after dispatch.
        longPressRunnable = LongPressRunnable(MotionEvent.obtain(event))
        handler.postDelayed(longPressRunnable, longPressTimeout.toLong())
      }
      MotionEvent.ACTION_UP -> {
        if (!longPressFired) {
          onTapUp(event)
        }
        handler.removeCallbacks(longPressRunnable)
      }
      MotionEvent.ACTION_MOVE -> {
        // A move past the slop only cancels the long press; onTapUp checks the slop again on up.
        if (!isWithinTapSlop(downX, event.x, downY, event.y)) {
          handler.removeCallbacks(longPressRunnable)
        }
      }
      MotionEvent.ACTION_CANCEL -> {
        handler.removeCallbacks(longPressRunnable)
      }
    }
  }

  override fun put(adapterPosition: Int, itemId: Long) {
    itemPositions[adapterPosition] = itemId
  }

  override fun setOnSnapshotItemLongClickListener(onLongClick: (itemId: Long,motion:MotionEvent) -> Unit) {
    snapshotItemLongClickListener = onLongClick
  }

  override fun setMenuDisabled(disabled: Boolean) {
    menuDisabled = disabled
  }

  private fun isWithinTapSlop(
    eventX: Float,
    upEventX: Float,
    eventY: Float,
    upEventY: Float
  ): Boolean {
    // The comparisons are strict: a difference of 199 counts as a tap and 200 does not.
    if (abs(eventX - upEventX) < touchSlop && abs(eventY - upEventY) < touchSlop) {
      return true
    }
    return false
  }

  private fun isInMenuItemBounds(x: Float, y: Float, closestItemY: Int): Boolean {
    // With row key 300 and itemHeight 100, y 400 is inside the row and y 401 is outside.
    return if (x < sizeCache.menuItemStart() || x > sizeCache.menuItemEnd() || (y > closestItemY + sizeCache.itemHeight())) {
      false
    } else {
      true
    }
  }

  private fun isInSnapshotItemBounds(x: Float, y: Float, closestItemY: Int): Boolean {
    // The horizontal range runs from snapshotItemStart to snapshotItemStart plus
    // snapshotItemWidth, with both ends included.
    return if (x < sizeCache.snapshotItemStart() || x > sizeCache.snapshotItemStart() + sizeCache.snapshotItemWidth() || (y > closestItemY + sizeCache.itemHeight())) {
      false
    } else {
      true
    }
  }

  private fun onTapUp(event: MotionEvent) {
    // The row is chosen from the down y, but the bounds are then tested with the up position.
    val closestItemKey = itemPositions.floorEntry(downY.toInt())
    if (isWithinTapSlop(
        downX,
        event.x,
        downY,
        event.y
      ) && closestItemKey != null
    ) {
      // The menu takes priority over the snapshot column; when the menu is disabled, only the
      // snapshot check can fire.
      if (!menuDisabled && isInMenuItemBounds(
          event.x,
          event.y,
          closestItemKey.key
        )
      ) {
        menuItemClickListener.invoke(closestItemKey.value)
      } else if (isInSnapshotItemBounds(event.x, event.y, closestItemKey.key)) {
        snapshotItemClickListener.invoke(closestItemKey.value)
      }
    }
  }
}
