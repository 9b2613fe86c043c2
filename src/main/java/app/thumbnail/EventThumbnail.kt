/*
 * Pairs a bitmap with the event it depicts.
 */
package app.thumbnail

import android.graphics.Bitmap
import app.timeline2.EventItem

open class EventThumbnail(val bitmap: Bitmap, val eventItem: EventItem) {

    override fun equals(other: Any?): Boolean {
        if (other == null || other !is EventThumbnail) {
            return false
        }
        // Only timestamps are compared, so thumbnails with equal timestamps collapse into one
        // entry in sets and maps.
        return this.eventItem.timestamp == other.eventItem.timestamp
    }

    override fun hashCode(): Int {
        return eventItem.timestamp.hashCode()
    }
}
