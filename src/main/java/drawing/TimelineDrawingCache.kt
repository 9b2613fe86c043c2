package drawing

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.text.Layout
import android.text.StaticLayout
import android.text.TextPaint
import android.text.TextUtils
import androidx.core.content.ContextCompat
import com.brabevo.timeline.R
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone

/** The paints, time formats, label layouts and icons the time axis draws with, made once per view. */
class TimelineDrawingCache(context: Context) {
    private val dp = context.resources.displayMetrics.density
    private val sp = context.resources.displayMetrics.scaledDensity
    private val gray = ContextCompat.getColor(context, R.color.cool_gray)
    private val layouts = HashMap<String, Layout>()
    private var layoutWidth = -1

    val linePaint = stroke(ContextCompat.getColor(context, R.color.light), 2 * dp)
    val pointPaint = stroke(linePaint.color, 6 * dp)
    val hourMarkerPaint = stroke(gray, 1 * dp)
    val gridPaint = stroke(Color.WHITE, 1 * dp)
    val boundaryPaint = stroke(0x40FFFFFF, 1 * dp)
    val recordingPaint = stroke(0xFF3DBE8B.toInt(), 2 * context.resources.getDimension(R.dimen.recording_vertical_foreground_line_radius))
    val eventPointPaint = stroke(Color.WHITE, 4 * dp)
    val timeLabelPaint = text(gray, 11 * sp)
    val dateTextPaint = text(Color.WHITE, 13 * sp)
    val labelPaint = text(Color.WHITE, 12 * sp)
    val placeholderPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = 0xFF454A5C.toInt() }
    val snapshotPaint = Paint(Paint.FILTER_BITMAP_FLAG)
    val iconPaint = Paint(Paint.FILTER_BITMAP_FLAG)
    val iconBitmapPaint = Paint(Paint.FILTER_BITMAP_FLAG)

    /** The date and time of the picked position, and the time of each marker. */
    val dateFormat = TimeFormat("EEE d MMM, HH:mm:ss")
    val shortDateFormat = TimeFormat("HH:mm")

    /** The icon beside all-day events. */
    val snapshotPlaceholder: Bitmap? by lazy { BitmapFactory.decodeResource(context.resources, R.drawable.ic_snapshot) }

    /** The camera's time zone (an id such as "Europe/Amsterdam"); null for the device's. */
    var timeZone: String? = null
        set(value) {
            field = value
            val zone = if (value == null) TimeZone.getDefault() else TimeZone.getTimeZone(value)
            dateFormat.format.timeZone = zone
            shortDateFormat.format.timeZone = zone
        }

    /** An event's label, at most two lines a third of the axis wide. */
    @Suppress("DEPRECATION")
    fun buildLayout(text: String, canvas: Canvas): Layout {
        val width = canvas.width / 3
        if (width != layoutWidth) {
            layouts.clear()
            layoutWidth = width
        }
        return layouts.getOrPut(text) {
            StaticLayout(TextUtils.ellipsize(text, labelPaint, 2f * width, TextUtils.TruncateAt.END), labelPaint,
                width, Layout.Alignment.ALIGN_NORMAL, 1f, 0f, false)
        }
    }

    private fun stroke(color: Int, width: Float) = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        this.color = color
        strokeWidth = width
        strokeCap = Paint.Cap.ROUND
    }

    private fun text(color: Int, size: Float) = TextPaint(Paint.ANTI_ALIAS_FLAG).apply {
        this.color = color
        textSize = size
    }

    /** A date pattern in the axis's time zone. */
    class TimeFormat(pattern: String) {
        val format = SimpleDateFormat(pattern, Locale.getDefault())

        fun print(timeMs: Long): String = format.format(timeMs)
    }
}
