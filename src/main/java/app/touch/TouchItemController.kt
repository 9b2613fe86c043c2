/*
 * Contract for routing touches to list rows: callers register rows with put, forward MotionEvents,
 * and receive item ids through the click and long-press callbacks.
 */
package app.touch

import android.view.MotionEvent

interface TouchItemController {
  fun put(adapterPosition: Int, itemId: Long)
  fun onTouchEvent(event: MotionEvent)
  fun setOnSnapshotItemClickListener(onClick: (itemId: Long) -> Unit)
  fun setOnMenuItemClickListener(onClick: (itemId: Long) -> Unit)
  fun setOnSnapshotItemLongClickListener(onLongClick: (itemId: Long,motion:MotionEvent) -> Unit)
  fun clear()
  fun setMenuDisabled(disabled: Boolean)
}
