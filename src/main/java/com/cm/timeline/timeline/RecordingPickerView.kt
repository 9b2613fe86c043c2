/*
 * A custom View that draws a vertical, scrollable timeline of recordings and events, with newer
 * times toward the top, hour markers, a current-time line and labelled event boxes with
 * thumbnails. Positions and times are converted through endCalendar, the scroller offset and a
 * pixels-per-millisecond scale taken from the measured height and the zoom step provider, so
 * onMeasure has to fill the dimensions before drawing gives real positions. setData stores a
 * model, widens the viewport and runs a layout pass that picks which events get a box; onDraw then
 * draws markers, boundaries, recordings, events and the current-time line in that order, all
 * reusing one line buffer. Scroll and touch callbacks flip a live-mode flag and forward start,
 * touch and end notifications to an outside listener. Thumbnails arrive through an Rx Flowable
 * that fills bitmap caches and invalidates the view.
 */
package com.cm.timeline.timeline

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.RectF
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.util.Log
import android.util.LongSparseArray
import android.view.MotionEvent
import android.view.View
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import com.brabevo.timeline.R
import com.brabevo.timeline.TimelineView
import dimens.TimelineDimens
import drawing.ScrollListener
import drawing.TimelineDrawingCache
import app.timeline2.EventItem
import app.timeline2.TimelineModel
import io.reactivex.Flowable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import scrolling.TimelineScroller
import app.thumbnail.EventThumbnail
import app.thumbnail.ThumbnailLoader
import app.touch.ClosestItemTouchHandler
import app.touch.TouchItemController
import zoom.DefaultZoomStep
import zoom.ZoomStepProvider
import java.util.Calendar
import java.util.Date
import java.util.HashMap
import java.util.Locale

class RecordingPickerView(context: Context, attrs: AttributeSet) : View(context, attrs) {
    /**
     * Shared Date that formatDate and formatShortDate overwrite before each print.
     */
    private val date = Date()
    /**
     * Earliest bound of the timeline; updateViewport only ever moves it earlier, and setDay clamps
     * to it.
     */
    private val startCalendar = Calendar.getInstance()
    /**
     * Reference time for pixel offset zero: timeToPixels, pixelToTimestamp, timestampToY and
     * viewYToTimestamp all measure distances back from this value.
     */
    private val endCalendar = Calendar.getInstance()
    /**
     * Paired with startCalendar in syncScroller to derive the scroller offset; setEndTimestamp and
     * updateViewport rewrite it.
     */
    private val currentCalendar = Calendar.getInstance()
    /**
     * Time captured in onScrollStart; onScrollTouched animates back to it when a touch ends live
     * mode.
     */
    private var savedTimestamp = System.currentTimeMillis()
    private var model = TimelineModel()

    private var stepProvider: ZoomStepProvider = DefaultZoomStep()

    /**
     * Thumbnails keyed by event id, filled by the image flowable only while snapshotsAvailable is
     * true.
     */
    private var snapshotBitmaps = LongSparseArray<Bitmap>()
    /**
     * Events that a layout pass chose to get a label and box, keyed by id; drawEvents draws the
     * plain tick for every visible event but a label only for these.
     */
    private val eventsToDraw = LongSparseArray<EventItem>()

    /**
     * Holds the thumbnail subscription; it is cleared on detach, and an empty container is the
     * signal for onAttachedToWindow to subscribe again.
     */
    private val disposables = CompositeDisposable()

    private val dimens = TimelineDimens(context)
    private val drawingCache = TimelineDrawingCache(context)

    private val scroller = TimelineScroller(this)
    /**
     * Hit-test positions are cleared at the start of each onDraw and re-registered by drawEvents
     * for every labelled event.
     */
    private val touchHandler: TouchItemController = ClosestItemTouchHandler(dimens)

    private val drawCalendar = Calendar.getInstance()

    /**
     * Both scroll button callbacks start as no-ops, so the notify methods can run before
     * setScrollButtonListeners is called.
     */
    private var scrollTopListener: ((Boolean) -> Unit) = {}
    private var scrollBottomListener: ((Boolean) -> Unit) = {}

    /**
     * Thumbnails keyed by event type, used when snapshots are not available; drawEventLabel falls
     * back to this map after the per-id map.
     */
    private val typePlaceholders = HashMap<String, Bitmap>()

    private val eventRect = RectF()
    private val bitmapRect = RectF()
    private val snapshotIconRect = RectF()

    /**
     * touchUp is false between ACTION_DOWN and ACTION_UP; notifyScrollStart reports only while it
     * is true and liveMode is set.
     */
    private var touchUp: Boolean = true
    private var liveMode: Boolean = true

    private val itemLimitBase = 3000

    /**
     * Built on first use from the resource, tinted with the line paint colour by
     * drawableToBitmap's default.
     */
    private val motionPlaceholderBitmap: Bitmap by lazy {
        drawableToBitmap(ContextCompat.getDrawable(context, R.drawable.ic_motion_event))
    }

    private val soundPlaceholderBitmap: Bitmap by lazy {
        drawableToBitmap(
            ContextCompat.getDrawable(
                context,
                R.drawable.ic_sound_event
            )
        )
    }

    private val infraredPlaceholderBitmap: Bitmap by lazy {
        drawableToBitmap(
            ContextCompat.getDrawable(
                context,
                R.drawable.ic_infrared_event
            )
        )
    }

    /**
     * Must stay declared after itemLimitBase, because property initializers run in order and
     * computeItemLimit reads it; with density 2.75 the limit is 3000 * 2.75 = 8250 floats.
     */
    private val itemLimit = computeItemLimit(resources.displayMetrics.density)
    /**
     * One buffer is shared by hour markers, boundary lines, recordings and event ticks; each pass
     * writes from index 0 and draws before the next pass starts, so drawContent's call order keeps
     * them apart.
     */
    private val lineBuffer = FloatArray(itemLimit)
    /**
     * Collects the three menu points per labelled event in drawEvents, filled by addMenuLines.
     */
    private val pointBuffer = FloatArray(itemLimit)

    private var imageProvider: ThumbnailLoader? = null
    private var imageResponseFlowable: Flowable<EventThumbnail>? = null
    private var noSnapshotBitmap: Bitmap? = null

    private var scrollListener: ScrollListener? = null

    /**
     * Bottom edge of the last placed label; the layout passes and drawEventLabel use it to keep
     * the next label at least minSpacing away.
     */
    private var lastY = 0.0f
    private var paused = false
    /**
     * Set by animateToTimestamp and cleared by notifyScrollEnd, so the end of a programmatic
     * animation does not reach the outside listener.
     */
    private var scrolling = false
    private var snapshotsAvailable = false
    private var smartEventsEnabled = false
    private var timeZone: String? = null

    init {
        isEnabled = true
        // The scroller reports its own lifecycle here; each callback updates liveMode and
        // savedTimestamp before forwarding to the outside listener.
        scroller.setScrollListener(object : ScrollListener {
            override fun onScrollStart() {
                // Remembers where the scroll began so a later touch can animate back to it.
                savedTimestamp = currentTimestamp
                if (!liveMode) {
                    liveMode = true
                    notifyScrollStart()
                }
            }

            override fun onScrollPositionChanged() {
                syncScroller()
            }

            override fun onScrollTouched() {
                if (liveMode) {
                    // Leaving live mode: endCalendar is moved to currentCalendar's time, then the
                    // view animates to the saved timestamp measured against that new reference.
                    endCalendar.timeInMillis = currentCalendar.timeInMillis
                    animateToTimestamp(savedTimestamp)
                }
                liveMode = false
                notifyScrollTouched()
            }

            override fun onScrollEnd() {
                // Any scroll end leaves live mode, whether the scroll came from a touch or an
                // animation.
                liveMode = false
                notifyScrollEnd()
            }
        })
    }

    /**
     * Event types treated as highest priority by the smart layout; setPriorityTypes fills this
     * with the first third of types by ascending value.
     */
    var highestPriority: MutableList<String> = ArrayList()
    /**
     * The second third of types by ascending value, filled by setPriorityTypes.
     */
    val highPriority: MutableList<String> = ArrayList()

    /**
     * Renders a drawable into a bitmap three times its intrinsic size with the drawable centred,
     * so a 24 by 24 icon lands at 24..48 inside a 72 by 72 bitmap; withTint applies the line paint
     * colour first.
     */
    fun drawableToBitmap(
        drawable: Drawable?,
        withTint: Boolean = true,
    ): Bitmap {
        // A null drawable or missing resources yields a 1 by 1 bitmap instead of failing.
        if (drawable == null || resources == null) {
            return Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)
        }

        val wrapped = DrawableCompat.wrap(drawable)

        if (withTint) {
            DrawableCompat.setTint(wrapped, drawingCache.linePaint.color)
        }

        // A drawable with no intrinsic size, such as a colour, gets a 1 by 1 target.
        val bitmap = if (drawable.intrinsicWidth <= 0 || drawable.intrinsicHeight <= 0) {
            Bitmap.createBitmap(
                1,
                1,
                Bitmap.Config.ARGB_8888
            )
        } else {
            Bitmap.createBitmap(
                drawable.intrinsicWidth * 3,
                drawable.intrinsicHeight * 3,
                Bitmap.Config.ARGB_8888
            )
        }
        // A wrapped BitmapDrawable returns its own bitmap and skips the enlarged canvas.
        if (wrapped is BitmapDrawable && wrapped.bitmap != null) {
            return wrapped.bitmap
        }

        val canvas = Canvas(bitmap)
        val h = wrapped.intrinsicHeight
        val w = wrapped.intrinsicWidth
        wrapped.setBounds(
            (canvas.width / 2 - w / 2),
            (canvas.height / 2 - h / 2),
            (canvas.width / 2 + w / 2),
            (canvas.height / 2 + h / 2)
        )
        wrapped.draw(canvas)
        return bitmap
    }

    /**
     * Cached in dimens and recomputed when reset to zero by onMeasure or setZoomProperties; a 1200
     * px view showing 3,600,000 ms gives about 0.000333 px per ms.
     */
    private val pixelsPerMillisecond: Float
        get() {
            if (dimens.pixelsPerMillisecond == 0.0f) {
                dimens.pixelsPerMillisecond = dimens.viewHeight / stepProvider.screenMs().toFloat()
            }
            return dimens.pixelsPerMillisecond
        }

    /**
     * One tenth of the view height, also cached in dimens; integer division makes a 1205 px view
     * give 120. It is the y of the current-time line and the offset added in all position
     * conversions.
     */
    private val stepFromHeight: Float
        get() {
            if (dimens.stepSize == 0.0f) {
                dimens.stepSize = (dimens.viewHeight / 10).toFloat()
            }
            return dimens.stepSize
        }

    /**
     * Oldest time to draw: the time at bottomEdge, a third of a screen below the view, pushed one
     * more tick into the past.
     */
    private val viewportBottomTimestamp: Long
        get() = viewYToTimestamp(dimens.bottomEdge) - stepProvider.tickMs()

    /**
     * Newest time to draw: the time at topEdge, a third of a screen above the view, plus one tick.
     */
    private val viewportTopTimestamp: Long
        get() = viewYToTimestamp(dimens.topEdge) + stepProvider.tickMs()

    /**
     * Called for every drawn recording and event: a timestamp newer than endCalendar moves
     * currentCalendar to it, otherwise currentCalendar is reset to the wall clock.
     */
    private fun setEndTimestamp(timestamp: Long) {
        if (endCalendar.timeInMillis < timestamp) {
            currentCalendar.timeInMillis = timestamp
        } else {
            currentCalendar.timeInMillis = System.currentTimeMillis()
        }
    }

    fun drawEventLines(canvas: Canvas, buffer: FloatArray, used: Int) {
        // Mode 1 draws the buffer as points, any other mode as line segments, matching how
        // drawEvents packs two or four floats per event.
        if (stepProvider.mode() == 1) {
            canvas.drawPoints(buffer, 0, used, drawingCache.pointPaint)
        } else {
            canvas.drawLines(buffer, 0, used, drawingCache.linePaint)
        }
    }

    fun drawTimeLabel(canvas: Canvas, x: Float, timestamp: Long, y: Int) {
        // The baseline is moved down by half the text size so the label sits roughly centred on
        // the marker's y.
        canvas.drawText(
            formatShortDate(timestamp),
            x,
            y + drawingCache.timeLabelPaint.textSize / 2.0f,
            drawingCache.timeLabelPaint
        )
    }

    fun drawHourMarkerLines(canvas: Canvas, buffer: FloatArray, used: Int) {
        // Errors from drawLines are logged and the markers skipped, so one bad frame does not stop
        // the whole draw.
        try {
            canvas.drawLines(buffer, 0, used, drawingCache.hourMarkerPaint)
        } catch (e: IllegalArgumentException) {
            Log.e("RecodingPickerView", "drawHourMarkerLines: $e")
        }
    }

    fun drawHourMarkers(canvas: Canvas) {
        // Starts from the time half a screen above the current scroll position and walks downward
        // toward older times.
        val item = pixelToTimestamp(scroller.offset - dimens.viewHeight / 2)

        drawCalendar.timeInMillis = item
        // The start time is normalised through numeric Calendar field ids; with hour alignment it
        // also advances one field and clears another before the walk.
        drawCalendar.set(14, 0)
        drawCalendar.set(13, 0)
        if (stepProvider.isHourAligned()) {
            drawCalendar.add(11, 1)
            drawCalendar.set(12, 0)
        }

        var timestamp = drawCalendar.time.time
        var index = 0

        while (true) {
            try {
                // Each step computes the marker's y, stops once it falls below bottomEdge or four
                // more floats would reach itemLimit, then draws the label and queues a line from x
                // 0 to labelX.
                val top = timestampToY(timestamp).toInt()

                if (top > dimens.bottomEdge || index + 4 >= itemLimit) {
                    break
                }

                drawTimeLabel(canvas, dimens.labelX, timestamp, top)

                lineBuffer[index++] = 0.0f
                lineBuffer[index++] = top.toFloat()
                lineBuffer[index++] = dimens.labelX
                lineBuffer[index++] = top.toFloat()

                // Steps one tick into the past, so each marker lies lower on screen than the one
                // before.
                timestamp -= stepProvider.tickMs().toLong()
            } catch (e: ArrayIndexOutOfBoundsException) {
                break
            }
        }

        if (index > 0) {
            drawHourMarkerLines(canvas, lineBuffer, index)
        }
    }

    fun drawCurrentTimeLine(canvas: Canvas) {
        // Horizontal line across the content width at stepFromHeight, with the current scroll time
        // printed just above it.
        canvas.drawLine(
            0.0F,
            stepFromHeight,
            dimens.contentWidth.toFloat(),
            stepFromHeight,
            drawingCache.gridPaint
        )
        canvas.drawText(
            formatDate(currentTimestamp),
            dimens.labelTextX,
            stepFromHeight - dimens.labelBaseline,
            drawingCache.dateTextPaint
        )
    }

    fun drawRecordingLines(canvas: Canvas, buffer: FloatArray, used: Int) {
        canvas.drawLines(buffer, 0, used, drawingCache.recordingPaint)
    }

    fun drawRecordings(canvas: Canvas) {
        // A recording is drawn when its interval overlaps the window between these two times: it
        // starts no later than the top and ends no earlier than the bottom.
        val topTimestamp = viewportTopTimestamp
        val bottomTimestamp = viewportBottomTimestamp
        var index = 0

        // Iterates the model's time-keyed recordings and packs one vertical segment (four floats)
        // per overlapping recording into lineBuffer.
        for (recording in model.recordingsByTime.values) {
            val startTime = recording.startTime
            val endTime = recording.endTime

            if (startTime <= topTimestamp) {
                if (endTime >= bottomTimestamp) {
                    // Stops before writing past itemLimit and logs a warning; recordings after
                    // that point are not drawn in this frame.
                    if (index + 4 >= itemLimit) {
                        Log.w(
                            "RecodingPickerView", "drawRecordings()::Reached drawn items limit" +
                                    "(" + itemLimit + ")"
                        )

                        break
                    }

                    // The older end (larger y) and newer end are each moved toward the other by
                    // the radius dimension.
                    val startY =
                        timestampToY(startTime) - resources.getDimension(
                            R.dimen.recording_vertical_foreground_line_radius
                        )
                    val endY = timestampToY(endTime) + resources.getDimension(
                        R.dimen.recording_vertical_foreground_line_radius
                    )

                    setEndTimestamp(endTime)

                    lineBuffer[index] = dimens.lineX
                    lineBuffer[index + 1] = startY
                    lineBuffer[index + 2] = dimens.lineX
                    lineBuffer[index + 3] = endY
                    index += 4
                }
            }
        }

        if (index > 0) {
            drawRecordingLines(canvas, lineBuffer, index)
        }
    }

    fun drawBoundaryLines(canvas: Canvas) {
        // Two full-height vertical lines, at lineX and pointX, packed as two segments of four
        // floats.
        lineBuffer[0] = dimens.lineX
        lineBuffer[1] = 0.0F
        lineBuffer[2] = dimens.lineX
        lineBuffer[3] = dimens.viewHeight.toFloat()
        lineBuffer[4] = dimens.pointX
        lineBuffer[5] = 0.0F
        lineBuffer[6] = dimens.pointX
        lineBuffer[7] = dimens.viewHeight.toFloat()
        canvas.drawLines(lineBuffer, 0, 8, drawingCache.boundaryPaint)
    }

    fun notifyScrollBottomButton(enable: Boolean) {
        scrollBottomListener.invoke(enable)
    }

    fun notifyScrollTopButton(enable: Boolean) {
        scrollTopListener.invoke(enable)
    }


    /**
     * Motion, sound and infrared types always show their placeholder icon; other events show the
     * snapshot if one is cached, else the no-snapshot box plus a thumbnail request, which repeats
     * on each draw until a response fills a cache.
     */
    fun drawEventIcon(event: EventItem, canvas: Canvas, y: Float, snapshot: Bitmap?) {
        if ("vmdDetected" == event.type) {
            drawEventBox(canvas, y, motionPlaceholderBitmap)
            return
        }

        if ("audioDetected" == event.type || "audioCategorized" == event.type) {
            drawEventBox(canvas, y, soundPlaceholderBitmap)
            return
        }

        if ("pirDetected" == event.type) {
            drawEventBox(canvas, y, infraredPlaceholderBitmap)
            return
        }

        if (snapshot != null) {
            drawSnapshot(canvas, snapshot, y)
        } else {
            drawEventBox(canvas, y, noSnapshotBitmap)
            imageProvider?.requestThumbnail(event)
        }
    }

    fun scrollToTimestamp(timestamp: Long) {
        // Moves endCalendar forward when the target is newer, because timeToPixels clamps any time
        // after endCalendar to offset 0.
        if (endCalendar.timeInMillis < timestamp) {
            endCalendar.timeInMillis = timestamp
        }

        animateToTimestamp(timestamp)
    }

    fun formatDate(mm: Long): String {
        date.time = mm
        return drawingCache.dateFormat.print(date.time)
    }

    /**
     * Inverse of timestampToY: y is shifted by the scroll offset and the current-line step, then
     * converted to milliseconds back from endCalendar, so larger y means older time.
     */
    fun viewYToTimestamp(y: Float): Long {
        return (endCalendar.timeInMillis - (y + scroller.offset - stepFromHeight) / pixelsPerMillisecond).toLong()
    }

    fun formatShortDate(time: Long): String {
        date.time = time
        return drawingCache.shortDateFormat.print(date.time)
    }

    fun timeToPixels(timestamp: Long): Float {
        // Pixel distance back from endCalendar; times after it clamp to 0, so they map to the
        // newest scroll position.
        val delta = endCalendar.timeInMillis - timestamp

        return if (delta < 0) {
            0.0f
        } else {
            pixelsPerMillisecond * delta
        }
    }

    fun pixelToTimestamp(pixels: Float): Long {
        // Inverse of timeToPixels without the clamp; negative pixels give times after endCalendar.
        return endCalendar.timeInMillis - (pixels / pixelsPerMillisecond).toLong()
    }

    /**
     * Returns events within screenCount screens beyond the drawn window on both sides; screenMs
     * 3,600,000 and screenCount 2 widen the window by two hours each way. Empty until the view is
     * measured (topEdge still zero).
     */
    fun getEventsToPrefetch(screenCount: Int): MutableList<EventItem> {
        return mutableListOf<EventItem>().also {
            if (model.events.isNotEmpty()
                && dimens.topEdge != 0F
            ) {
                val maxTimestamp = viewYToTimestamp(dimens.topEdge) +
                        stepProvider.screenMs() * screenCount
                val minTimestamp = viewYToTimestamp(dimens.bottomEdge) -
                        stepProvider.screenMs() * screenCount

                // The loop relies on events being ordered newest first: it skips events above the
                // window and stops at the first one below it.
                for (event in model.events) {
                    if (event.timestamp <= maxTimestamp) {
                        if (event.timestamp >= minTimestamp) {
                            it.add(event)
                        } else {
                            break
                        }
                    }
                }
            }
        }
    }

    fun getEventSpan(eventTs: Long, endTs: Long): Float {
        // Pixel distance from eventTs back to endTs plus the current-line step; layout passes call
        // it with the wall clock as endTs, so an event 60,000 ms old at 0.001 px/ms with step 120
        // lands at 180.
        val span = (endTs - eventTs) * pixelsPerMillisecond
        return span + stepFromHeight
    }

    fun timestampToY(seconds: Long): Float {
        // Distance from endCalendar in pixels, moved up by the scroll offset and down by the step,
        // so a time equal to endCalendar at offset 0 sits on the current-time line.
        return (endCalendar.timeInMillis - seconds) * pixelsPerMillisecond - (scroller.offset - stepFromHeight)
    }

    fun pauseInteraction() {
        // Paused also stops addMenuLines from adding menu points.
        paused = true
        touchHandler.setMenuDisabled(true)
    }

    fun isOverlapping(prevY: Float, newY: Float): Boolean {
        // True only when newY lies more than itemRadius plus minSpacing below prevY; with prevY
        // 100, radius 20 and spacing 10, any newY above 130 returns true.
        return prevY + dimens.itemRadius < newY - dimens.minSpacing
    }

    fun isInViewport(timestamp: Long): Boolean {
        // Strictly inside the view, so times exactly on the top or bottom edge count as outside.
        val y = timestampToY(timestamp)
        return y > 0.0F && y < dimens.viewHeight
    }

    fun isHighPriority(event: EventItem): Boolean {
        return highPriority.contains(event.type)
    }

    fun isAudioEvent(event: EventItem): Boolean {
        return event.type == "audioDetected"
    }

    fun isHighestPriority(event: EventItem): Boolean {
        return highestPriority.contains(event.type)
    }

    fun isAlertEvent(event: EventItem): Boolean {
        val type = event.type
        val alert: Boolean

        // Five event types count as alerts; every other type, including an empty one, does not.
        alert = when (type) {
            "personInAreaDetected" -> true
            "doorbellDetected" -> true
            "objectTripwireDetected" -> true
            "objectInAreaDetected" -> true

            "personTripwireDetected" -> true
            else -> false
        }
        return alert
    }

    override fun computeScroll() {
        super.computeScroll()
        // Advances the scroller on each frame the framework asks for scroll computation.
        scroller.update(false)
    }

    fun notifyScrollEnd() {
        // Only scrolls not started by animateToTimestamp reach the listener; the flag is cleared
        // either way so the next end is reported.
        if (!scrolling) {
            scrollListener?.onScrollEnd()
        }

        scrolling = false
    }

    override fun dispatchTouchEvent(event: MotionEvent): Boolean {
        // The scroller only sees events the view's normal dispatch did not consume.
        val dispatched = super.dispatchTouchEvent(event)
        return dispatched || scroller.handleTouch(event)
    }

    fun notifyScrollStart() {
        if (touchUp && liveMode) {
            scrollListener?.onScrollStart()
        }
    }

    fun notifyScrollTouched() {
        scrollListener?.onScrollTouched()
    }

    fun animateToTimestamp(timestamp: Long) {
        // A disabled view ignores animation requests and leaves the scrolling flag untouched.
        if (isEnabled) {
            scrolling = true
            scroller.setTargetOffset(timeToPixels(timestamp))
            invalidate()
        }
    }

    val currentTimestamp: Long
        get() = pixelToTimestamp(scroller.offset)

    fun setScrollButtonListeners(
        scrollTopButtonListener: ((Boolean) -> Unit),
        scrollBottomButtonListener: ((Boolean) -> Unit)
    ) {
        scrollTopListener = scrollTopButtonListener
        scrollBottomListener = scrollBottomButtonListener
    }

    fun updateViewport(startTimestamp: Long, endTimestamp: Long) {
        // Pads the start back one hour and clears minutes and seconds, so 10:25:40 becomes
        // 09:00:00; milliseconds are kept.
        val calendar = Calendar.getInstance()

        calendar.timeInMillis = startTimestamp
        calendar.add(Calendar.HOUR, -1)
        calendar.set(Calendar.MINUTE, 0)
        calendar.set(Calendar.SECOND, 0)

        val startPadded = calendar.timeInMillis
        // startCalendar only grows earlier, so repeated calls never shrink the timeline.
        if (startCalendar.timeInMillis > startPadded) {
            startCalendar.timeInMillis = startPadded
        }

        // When the new end is after endCalendar, currentCalendar jumps to the wall clock before
        // the scroller is resynced.
        if (endCalendar.timeInMillis < endTimestamp) {
            currentCalendar.timeInMillis = System.currentTimeMillis()
        }

        syncScroller()
        invalidate()
    }

    fun resumeInteraction() {
        paused = false
        touchHandler.setMenuDisabled(false)
    }

    fun setEventRect(y: Float) {
        // Box spans from leftEdge to rightEdge and itemRadius above and below y; drawSnapshot and
        // drawEventBox both draw into it.
        eventRect.set(
            dimens.leftEdge, y - dimens.itemRadius,
            dimens.rightEdge, y + dimens.itemRadius
        )
    }

    /**
     * Fits the bitmap inside rect keeping its aspect: the longer side gets 40% of the rect,
     * centred; a 200 by 100 bitmap in a 100 by 50 rect gets x 30..70 and y 15..35. Square bitmaps
     * get half the width for both sides.
     */
    fun fitBitmapRect(rect: RectF, bitmap: Bitmap) {
        val width = rect.right - rect.left
        val height = rect.bottom - rect.top
        val left: Float
        val right: Float
        val top: Float
        val bottom: Float
        if (bitmap.width > bitmap.height) {
            left = rect.left + 0.3f * width
            right = rect.right - 0.3f * width
            val actualHeight = (right - left) * bitmap.height / bitmap.width
            val delta = (height - actualHeight) / 2
            top = rect.top + delta
            bottom = rect.bottom - delta
        } else if (bitmap.width < bitmap.height) {
            top = rect.top + 0.3f * height
            bottom = rect.bottom - 0.3f * height
            val actualWidth = (bottom - top) * bitmap.width / bitmap.height
            val delta = (width - actualWidth) / 2
            left = rect.left + delta
            right = rect.right - delta
        } else {
            left = rect.left + width / 4
            right = rect.right - width / 4

            val actualHeight = width / 2
            val delta = (height - actualHeight) / 2
            top = rect.top + delta
            bottom = rect.bottom - delta
        }
        bitmapRect.set(left, top, right, bottom)
    }

    fun addMenuLines(y: Float, used: Int): Int {
        // Returning 0 while paused makes the caller restart its point index, so no menu points are
        // drawn.
        if (paused) {
            return 0
        }

        // Menu x positions are derived once from the current width and kept in dimens.
        if (dimens.menuCenterX == 0.0F) {
            dimens.menuCenterX = width - resources.getDimension(R.dimen.recording_menu_circle_margin)
            dimens.menuLeft = dimens.menuCenterX - dimens.menuSpan
            dimens.menuRight = dimens.menuCenterX + dimens.menuSpan
        }

        // Writes three points (six floats): the centre and one menuRadius above and below, and
        // returns the new used count.
        pointBuffer[used] = dimens.menuCenterX
        pointBuffer[used + 1] = y
        pointBuffer[used + 2] = dimens.menuCenterX
        pointBuffer[used + 3] = y - dimens.menuRadius
        pointBuffer[used + 4] = dimens.menuCenterX
        pointBuffer[used + 5] = y + dimens.menuRadius
        return used + 6
    }

    fun isOnScreen(y: Float, height: Float, margin: Float = 0.0F): Boolean {
        // Margin lets items partly outside the view count as on screen.
        return y > -margin && y < height + margin
    }

    /**
     * Simple label layout: walks events newest first, keeps an event if it is more than minSpacing
     * below the last kept one, otherwise replaces the last kept item when that item has a larger
     * priority value.
     */
    fun layoutEvents() {
        eventsToDraw.clear()

        if (model.events.isEmpty()) return

        val nowTs = System.currentTimeMillis()

        lastY = Float.MIN_VALUE

        // Icon sizes are derived once from the view width when not yet set; drawEvents and
        // layoutSmartEvents repeat the same block.
        if (dimens.iconSize == 0.0f) {
            dimens.focusX = dimens.contentWidth * 0.6f - dimens.leftEdge
            dimens.iconSize = dimens.viewWidth * 9 / 16

            dimens.iconHalfSize = dimens.iconSize / 2.0f
            dimens.iconSpacing = dimens.iconSize * 2.0f / 3
            dimens.rightEdge = dimens.leftEdge + dimens.viewWidth
        }

        val layout = ArrayList<PositionedItem>()

        for (item in model.events) {
            // Positions are measured from the wall clock, not from the scroll position, so the
            // layout does not change while scrolling.
            val eventY = getEventSpan(item.timestamp, nowTs)
            val last = layout.lastOrNull()
            // With minSpacing 10 and radius 20, events at 100 and 115: the first is kept and lastY
            // becomes 120; the second fails 120 < 105, and replaces the first only if the first
            // has the larger priority value.
            if (lastY < eventY - dimens.minSpacing) {
                lastY = eventY + dimens.itemRadius
                layout.add(PositionedItem(lastY, item, item.priority))
            } else if (last != null && last.priority > item.priority) {
                lastY = eventY + dimens.itemRadius
                layout.removeAt(layout.size - 1)
                layout.add(PositionedItem(lastY, item, item.priority))
            }
        }

        layout.forEach {
            eventsToDraw.put(it.item.id, it.item)
        }
    }

    // Picks the events to label so that higher priority types win over overlapping ones
    fun layoutSmartEvents() {
        eventsToDraw.clear()

        if (model.events.isEmpty()) {
            return
        }

        // Positions are measured from the wall clock, as in layoutEvents.
        val currentTime = System.currentTimeMillis()

        lastY = Float.MIN_VALUE

        if (dimens.iconSize == 0.0F) {
            dimens.focusX = dimens.contentWidth * 0.6F - dimens.leftEdge
            dimens.iconSize = dimens.viewWidth * 9 / 16

            dimens.iconHalfSize = dimens.iconSize / 2.0F
            dimens.iconSpacing = dimens.iconSize * 2.0F / 3
            dimens.rightEdge = dimens.leftEdge + dimens.viewWidth
        }

        // Three pending candidates carry over between iterations: a first alert, a second alert
        // and a first motion event, each with its y; Float.MAX_VALUE marks an empty slot's y.
        var firstAlertEvent: EventItem? = null
        var firstAlertEventY = Float.MAX_VALUE

        var secondAlertEventY = Float.MAX_VALUE
        var secondAlertEvent: EventItem? = null

        var firstMotionEventY = Float.MAX_VALUE
        var firstMotionEvent: EventItem? = null

        for (event in model.events) {
            val eventY = getEventSpan(event.timestamp, currentTime)

            // Events closer than minSpacing to the last committed label are skipped entirely.
            if (lastY < eventY - dimens.minSpacing) {
                var drawInterior = false
                var evToDrawExterior: EventItem? = null
                var nextSecondEvent: EventItem? = null
                var nextSecondEventY = Float.MAX_VALUE

                // Highest-priority types are always committed (evToDrawExterior) and clear the
                // first-alert slot; drawInterior is set when a pending candidate is far enough
                // from this event to be committed too.
                if (smartEventsEnabled && isHighestPriority(event)) {
                    if (firstAlertEvent != null && isOverlapping(firstAlertEventY, eventY)) {
                        drawInterior = true
                    } else {
                        firstAlertEventY = firstMotionEventY
                        firstAlertEvent = firstMotionEvent
                    }

                    if (!drawInterior && secondAlertEvent != null && isOverlapping(
                            secondAlertEventY,
                            eventY
                        )
                    ) {
                        drawInterior = true
                    } else {
                        secondAlertEvent = firstAlertEvent
                        secondAlertEventY = firstAlertEventY
                    }

                    evToDrawExterior = event
                    firstAlertEvent = null
                    firstAlertEventY = Float.MAX_VALUE
                } else if (isHighPriority(event)) {
                    if (firstAlertEvent != null) {
                        if (isOverlapping(firstAlertEventY, eventY)) {
                            firstMotionEvent = firstAlertEvent
                            firstMotionEventY = firstAlertEventY

                            firstAlertEvent = event
                            firstAlertEventY = eventY
                            drawInterior = true
                        }
                    } else {
                        firstAlertEventY = eventY
                        firstAlertEvent = event
                    }

                    if (!drawInterior && secondAlertEvent != null && isOverlapping(
                            secondAlertEventY,
                            eventY
                        )
                    ) {
                        drawInterior = true
                    } else {
                        secondAlertEventY = firstMotionEventY
                        secondAlertEvent = firstMotionEvent
                    }
                } else {
                    // Other types push a far-enough first alert into the motion slot, or become
                    // the next second candidate.
                    if (firstAlertEvent != null && isOverlapping(firstAlertEventY, eventY)) {
                        firstMotionEvent = firstAlertEvent
                        firstMotionEventY = firstAlertEventY
                        firstAlertEvent = null
                        firstAlertEventY = Float.MAX_VALUE
                        drawInterior = true
                    }

                    if (!drawInterior && secondAlertEvent == null) {
                        nextSecondEvent = event
                        nextSecondEventY = eventY
                        secondAlertEventY = firstMotionEventY
                        secondAlertEvent = firstMotionEvent
                    } else if (!drawInterior && isOverlapping(secondAlertEventY, eventY)) {
                        nextSecondEvent = event
                        nextSecondEventY = eventY
                        drawInterior = true
                    } else {
                        nextSecondEventY = secondAlertEventY
                        secondAlertEventY = firstMotionEventY
                        nextSecondEvent = secondAlertEvent
                        secondAlertEvent = firstMotionEvent
                    }
                }

                // drawInterior commits the pending second-alert candidate and resets lastY from
                // it, then refills the slots from this event; otherwise the slots shift down by
                // one.
                if (drawInterior) {
                    eventsToDraw.put(secondAlertEvent!!.id, secondAlertEvent)
                    lastY = secondAlertEventY + dimens.itemRadius

                    if (isHighPriority(event)) {
                        firstAlertEvent = event
                        firstAlertEventY = eventY
                        secondAlertEvent = nextSecondEvent
                        secondAlertEventY = nextSecondEventY
                    } else {
                        secondAlertEvent = event
                        secondAlertEventY = eventY
                    }

                    firstMotionEvent = null
                    firstMotionEventY = Float.MAX_VALUE
                } else {
                    firstMotionEvent = secondAlertEvent
                    firstMotionEventY = secondAlertEventY

                    secondAlertEvent = nextSecondEvent
                    secondAlertEventY = nextSecondEventY
                }

                // Highest-priority events are committed after any interior candidate, so lastY
                // ends at this event.
                if (evToDrawExterior != null) {
                    eventsToDraw.put(evToDrawExterior.id, evToDrawExterior)
                    lastY = eventY + dimens.itemRadius
                }
            }
        }

        // After the walk, at most one leftover candidate is committed: the first alert if it
        // clears lastY by minSpacing, else the second alert.
        if (firstAlertEvent != null && lastY < firstAlertEventY - dimens.minSpacing) {
            eventsToDraw.put(firstAlertEvent!!.id, firstAlertEvent!!)
        } else if (secondAlertEvent != null && lastY < secondAlertEventY - dimens.minSpacing) {
            eventsToDraw.put(secondAlertEvent!!.id, secondAlertEvent!!)
        }
    }

    /**
     * events.first() is the newest and last() the oldest, so the list must be non-empty when
     * enabled. drawEvents passes true only when no event lies in the visible range.
     */
    fun updateScrollButtons(isEnabled: Boolean) {
        if (isEnabled) {
            // The top button is enabled when the newest event is later than the current scroll
            // time, the bottom button when the oldest event is earlier.
            val timestamp = currentTimestamp
            val latestEvent = model.events.first()
            val firstEvent = model.events.last()

            notifyScrollTopButton(latestEvent.timestamp > timestamp)
            notifyScrollBottomButton(firstEvent.timestamp < timestamp)
        } else {
            notifyScrollTopButton(false)
            notifyScrollBottomButton(false)
        }
    }

    fun computeItemLimit(density: Float): Int {
        // Scales the base count with screen density and truncates to an int.
        return (itemLimitBase * density).toInt()
    }

    fun syncScroller() {
        // Offset is the pixel distance between currentCalendar and startCalendar at the current
        // scale.
        scroller.setOffset((currentCalendar.timeInMillis - startCalendar.timeInMillis) * pixelsPerMillisecond)
    }

    public override fun onDraw(canvas: Canvas) {
        if (isEnabled) {
            super.onDraw(canvas)
            // Hit targets from the previous frame are dropped before drawEvents registers the
            // current ones.
            touchHandler.clear()
            drawContent(canvas)
        }
    }

    public override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)

        // Runs only while stepSize is still zero; once stepFromHeight caches a step, later
        // measures leave these values unchanged.
        if (isEnabled && dimens.stepSize == 0.0F) {
            dimens.stepSize = 0.0F
            dimens.pixelsPerMillisecond = 0.0F
            dimens.viewHeight = measuredHeight
            dimens.contentWidth = measuredWidth

            // Drawing reaches a third of a screen beyond each side, so a 900 px view has edges at
            // -300 and 1200.
            dimens.topEdge = (-dimens.viewHeight) / 3.0F
            dimens.bottomEdge = dimens.viewHeight + (dimens.viewHeight / 3.0F)
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        // The touch handler sees every event; down and up then toggle touchUp and report touch and
        // scroll start.
        event?.let { touchHandler.onTouchEvent(it) }
        val action = event?.action

        if (action != null && action == MotionEvent.ACTION_DOWN) {
            touchUp = false
            notifyScrollTouched()
        } else if (action != null && action == MotionEvent.ACTION_UP) {
            touchUp = true
            notifyScrollStart()
        }

        return super.onTouchEvent(event)
    }

    fun setData(model: TimelineModel) {
        // Recordings and events are read as ordered newest first: last() gives the earliest start
        // and first() the latest end.
        this.model = model

        // With an empty model both bounds stay at the wall clock.
        var startTs = System.currentTimeMillis()
        var endTs = System.currentTimeMillis()

        if (model.recordings.isNotEmpty()) {
            startTs = model.recordings.last().startTime
            endTs = model.recordings.first().endTime
        }

        if (model.events.isNotEmpty()) {
            startTs = Math.min(startTs, model.events.last().timestamp)
            endTs = Math.max(endTs, model.events.first().timestamp)
        }
        // The viewport is widened before layout so the new bounds are in place for the following
        // draw.
        updateViewport(startTs, endTs)
        layoutEvents()
    }

    fun setDay(timestamp: Long) {
        // Keeps the current scroll time of day and takes day, month and year from the argument, so
        // 14:30 on another day becomes 14:30 on the chosen day.
        val newTs = Calendar.getInstance(Locale.getDefault())
        val timstamp =
            Calendar.getInstance(Locale.getDefault())

        newTs.timeInMillis = currentTimestamp
        timstamp.timeInMillis = timestamp
        newTs[Calendar.DAY_OF_MONTH] = timstamp[Calendar.DAY_OF_MONTH]
        newTs[Calendar.MONTH] = timstamp[Calendar.MONTH]
        newTs[Calendar.YEAR] = timstamp[Calendar.YEAR]

        // The result is clamped to the startCalendar to endCalendar range before animating.
        if (newTs.timeInMillis < startCalendar.timeInMillis) {
            newTs.timeInMillis = startCalendar.timeInMillis
        } else if (newTs.timeInMillis > endCalendar.timeInMillis) {
            newTs.timeInMillis = endCalendar.timeInMillis
        }

        animateToTimestamp(newTs.timeInMillis)
    }

    fun setImageProvider(imageProvider: ThumbnailLoader) {
        this.imageProvider = imageProvider
    }

    /**
     * distinct() drops responses equal to one already seen. The subscriber may run on an io
     * thread, so it hands each response to the UI thread with post before storing it and
     * invalidating. Bitmaps are stored per event id when snapshots are available, otherwise per
     * event type.
     */
    fun setImageResponseFlowable(flowable: Flowable<EventThumbnail>) {
        imageResponseFlowable = flowable
        disposables.add(
            flowable
                .distinct()
                .subscribeOn(Schedulers.io())
                .subscribe { response ->
                    post {
                        if (snapshotsAvailable) {
                            snapshotBitmaps.put(response.eventItem.id, response.bitmap)
                        } else {
                            typePlaceholders[response.eventItem.type] = response.bitmap
                        }
                        postInvalidateOnAnimation()
                    }
                }
        )
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        val flowable = imageResponseFlowable
        // Resubscribes only when a flowable was set earlier and the detach cleared the previous
        // subscription.
        if (flowable != null && disposables.size() == 0) {
            setImageResponseFlowable(flowable)
        }
    }

    override fun onDetachedFromWindow() {
        // Disposes the thumbnail subscription so no responses are posted to a detached view.
        disposables.clear()
        super.onDetachedFromWindow()
    }

    fun setMenuClickListener(listener: ((Long) -> Unit)) {
        touchHandler.setOnMenuItemClickListener(listener)
    }

    fun setNoSnapshotPlaceholder(drawable: Drawable?) {
        // The placeholder is kept untinted.
        noSnapshotBitmap = drawableToBitmap(drawable, false)
    }

    fun setPriorityTypes(priorityList: Map<String, Int>) {
        // Splits types into thirds rounded up: 7 types give 3 per section, so the 3 smallest
        // values are highest, the next 3 high and the last one neither.
        val numForSection = Math.ceil(priorityList.size / 3.0f.toDouble()).toFloat().toInt()

        highestPriority.clear()
        highPriority.clear()
        // Ascending by value, so smaller numbers rank higher.
        val sortedTypes =
            priorityList.entries.sortedWith(Comparator { o, o1 ->
                compareValues(
                    o.value,
                    o1.value
                )
            })

        highestPriority.addAll(sortedTypes.subList(0, numForSection).map { it.key })

        // With a single type numForSection is 1, and the second section would run past the list,
        // so it is skipped.
        if (priorityList.size > 1) {
            highPriority.addAll(
                sortedTypes.subList(
                    numForSection,
                    2 * numForSection
                ).map { it.key }
            )
        }
    }

    fun setScrollListener(listener: ScrollListener) {
        scrollListener = listener
    }

    fun setSmartEventsEnabled(smartEventsEnabled: Boolean) {
        this.smartEventsEnabled = smartEventsEnabled
    }

    fun setSnapshotClickListener(listener: ((Long) -> Unit)) {
        touchHandler.setOnSnapshotItemClickListener(listener)
    }

    fun setSnapshotLongClickListener(listener: ((Long, MotionEvent) -> Unit)) {
        touchHandler.setOnSnapshotItemLongClickListener(listener)
    }

    fun setSnapshotsAvailable(snapshotsAvailable: Boolean) {
        this.snapshotsAvailable = snapshotsAvailable
    }

    fun setTimeZone(timeZone: String?) {
        this.timeZone = timeZone
        drawingCache.timeZone = timeZone
    }

    fun setZoomProperties(currentStepProvider: ZoomStepProvider) {
        // The time on screen is captured before the scale changes so the scroller can be sent back
        // to it at the new zoom.
        val selfScrollTs = currentTimestamp

        this.stepProvider = currentStepProvider
        // Zeroing forces pixelsPerMillisecond to recompute from the new provider's screenMs.
        dimens.pixelsPerMillisecond = 0.0F
        syncScroller()
        // Then relayouts labels for the new spacing and redraws.
        scroller.setTargetOffset(timeToPixels(selfScrollTs))
        layoutEvents()
        invalidate()
    }


    fun drawSnapshot(canvas: Canvas, snapshot: Bitmap, timestampTop: Float) {
        // The snapshot is stretched into the event box without keeping its aspect.
        setEventRect(timestampTop)
        canvas.drawBitmap(snapshot, null, eventRect, drawingCache.snapshotPaint)
    }

    /**
     * Order matters: each step reuses lineBuffer, and the current-time line is drawn last so it
     * sits on top.
     */
    fun drawContent(canvas: Canvas) {
        drawHourMarkers(canvas)
        drawBoundaryLines(canvas)
        drawRecordings(canvas)
        drawEvents(canvas)
        drawCurrentTimeLine(canvas)
    }

    fun drawSnapshotIcon(canvas: Canvas, icon: Bitmap, timestampTop: Float) {
        // Square icon snapshotSize wide, starting rightInset from the right edge and centred on
        // the event's y.
        val left = width - dimens.rightInset
        val top = timestampTop - dimens.snapshotSize / 2.0F

        snapshotIconRect.set(
            left.toFloat(), top, (width - dimens.rightInset + dimens.snapshotSize).toFloat(),
            timestampTop + dimens.snapshotSize / 2.0F
        )
        canvas.drawBitmap(icon, null, snapshotIconRect, drawingCache.iconPaint)
    }

    fun drawEventLabel(canvas: Canvas, event: EventItem, y: Float) {
        // Records this label's bottom so spacing checks after a draw see it.
        lastY = dimens.itemRadius + y

        if (dimens.textOffset == 0.0f) {
            dimens.textOffset = (drawingCache.labelPaint.textSize / 2).toFloat()
        }

        // Connector from the event point to the box's left edge.
        canvas.drawLine(dimens.pointX, y, dimens.leftEdge, y, drawingCache.gridPaint)

        // The summary layout is drawn to the right of the box and centred vertically on y; save
        // and restore undo the translation.
        val layout = drawingCache.buildLayout(event.summary, canvas)
        canvas.save()
        canvas.translate(
            dimens.rightEdge + dimens.labelPadding,
            y - layout.height / 2.0f
        )
        layout.draw(canvas)
        canvas.restore()

        // A per-event snapshot wins over a per-type placeholder.
        val snapshot = snapshotBitmaps.get(event.id) ?: typePlaceholders[event.type]
        drawEventIcon(event, canvas, y, snapshot)
    }

    fun drawPoints(canvas: Canvas, buffer: FloatArray, used: Int) {
        canvas.drawPoints(buffer, 0, used, drawingCache.eventPointPaint)
    }

    fun drawEventBox(canvas: Canvas, y: Float, icon: Bitmap?) {
        setEventRect(y)

        // iconX is set once from the first non-null icon and kept in dimens.
        if (dimens.iconX == 0.0f && icon != null) {
            dimens.iconX = (dimens.viewWidth - icon.width) / 2.0f
        }

        canvas.drawRoundRect(
            eventRect,
            dimens.cornerRadius, dimens.cornerRadius, drawingCache.placeholderPaint
        )

        // A null icon leaves only the rounded placeholder box.
        icon?.let {
            fitBitmapRect(eventRect, it)
            canvas.drawBitmap(it, null, bitmapRect, drawingCache.iconBitmapPaint)
        }
    }

    fun drawEvents(canvas: Canvas) {
        // Skipped on an empty model or before measuring, in which case the scroll buttons are not
        // updated either.
        if (model.events.isNotEmpty() && dimens.topEdge != 0.0F) {
            val topTimestamp = viewportTopTimestamp
            val bottomTimestamp = viewportBottomTimestamp
            var anyEventOnScreen = false
            var indexLines = 0
            var indexPoints = 0
            // Starts above the view so the first label always clears the spacing check.
            lastY = -dimens.viewHeight.toFloat()

            if (dimens.iconSize == 0.0f) {
                dimens.focusX = dimens.contentWidth * 0.6f - dimens.leftEdge
                dimens.iconSize = dimens.viewWidth * 9 / 16

                dimens.iconHalfSize = dimens.iconSize / 2.0f
                dimens.iconSpacing = dimens.iconSize * 2.0f / 3
                dimens.rightEdge = dimens.leftEdge + dimens.viewWidth
            }

            for (event in model.events) {
                val eventTs = event.timestamp

                // Events newer than the top are skipped with continue; events in range are drawn;
                // the first event older than the bottom ends the loop, which relies on
                // newest-first order.
                if (eventTs <= topTimestamp) {
                    if (eventTs >= bottomTimestamp) {
                        // The limit check uses four floats even in point mode, where only two are
                        // written.
                        if (indexLines + 4 >= itemLimit) {
                            Log.w(
                                "RecodingPickerView", "drawEvents()::Reached drawn items limit($itemLimit)"
                            )

                            break
                        }

                        val y = timestampToY(eventTs)
                        setEndTimestamp(eventTs)

                        // Mode 1 packs a point at pointX; other modes pack a horizontal bar from
                        // barLeft to barRight.
                        if (stepProvider.mode() == 1) {
                            lineBuffer[indexLines] = dimens.pointX
                            lineBuffer[indexLines + 1] = y
                            indexLines += 2
                        } else {
                            lineBuffer[indexLines] = dimens.barLeft
                            lineBuffer[indexLines + 1] = y
                            lineBuffer[indexLines + 2] = dimens.barRight
                            lineBuffer[indexLines + 3] = y
                            indexLines += 4
                        }

                        val eventToDraw = eventsToDraw.get(event.id)

                        if (eventToDraw != null) {
                            drawEventLabel(canvas, eventToDraw, y)
                            // Registers the hit position as the icon's top y with the event id.
                            touchHandler.put((y - dimens.iconSize / 2).toInt(), event.id)

                            if (!paused) {
                                indexPoints = addMenuLines(y, indexPoints)
                            }

                            // All-day events also get the snapshot placeholder icon on the right
                            // when the drawing cache has one.
                            if (event.isAllDay) {
                                drawingCache.snapshotPlaceholder?.let { drawSnapshotIcon(canvas, it, y) }
                            }

                            anyEventOnScreen = (isOnScreen(y, dimens.viewHeight.toFloat(), dimens.itemRadius) || anyEventOnScreen)
                        }
                    }
                } else {
                    continue
                }

                if (eventTs < bottomTimestamp) {
                    break
                }
            }

            if (indexLines > 0) {
                drawEventLines(canvas, lineBuffer, indexLines)
            }

            if (indexPoints > 0) {
                drawPoints(canvas, pointBuffer, indexPoints)
            }

            // getEventsToPrefetch(0) lists events within the drawn window; when it is empty the
            // buttons are enabled and point toward the nearer events.
            updateScrollButtons(getEventsToPrefetch(0).isEmpty())
        }
    }

    /**
     * Layout entry holding the computed y, the event and its priority; layoutEvents compares
     * priorities of neighbours through it.
     */
    class PositionedItem(
        val yPosition: Float,
        val item: EventItem,
        val priority: Int
    )

    companion object {
        const val TAG = "RecodingPickerView"
    }
}
