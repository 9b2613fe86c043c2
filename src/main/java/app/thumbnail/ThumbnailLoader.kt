/*
 * Declares the operations for loading, preloading, clearing and setting event thumbnails on image
 * views, plus a reactive single-bitmap load by timestamp.
 */
package app.thumbnail

import android.graphics.Bitmap
import android.widget.ImageView
import app.timeline2.EventItem
import io.reactivex.Single

interface ThumbnailLoader {
    fun loadAt(position: Int, iv: ImageView)

    fun preload(events: List<EventItem>)

    fun clearImage(imageView: ImageView)

    fun requestThumbnail(eventItem: EventItem)

    fun setBitmap(iv: ImageView, bitmap: Bitmap)

    fun loadThumbnail(timestamp: Long): Single<Bitmap>
}
