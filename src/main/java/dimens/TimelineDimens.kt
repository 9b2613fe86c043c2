package dimens

import android.content.Context

/**
 * Sizes of the time axis in pixels: the fixed columns from the screen density, the rest measured or
 * worked out by the view (the zero ones) on its first measure and draw.
 */
class TimelineDimens(context: Context) {
    private val dp = context.resources.displayMetrics.density

    // set by the view
    var viewHeight = 0
    var contentWidth = 0
    var pixelsPerMillisecond = 0f
    var stepSize = 0f
    var topEdge = 0f
    var bottomEdge = 0f
    var focusX = 0f
    var iconSize = 0f
    var iconHalfSize = 0f
    var iconSpacing = 0f
    var iconX = 0f
    var textOffset = 0f
    var menuCenterX = 0f
    var menuLeft = 0f
    var menuRight = 0f

    // columns, left to right: marker ticks and hour labels, recordings line, events line, event box, its label, menu
    var labelX = 8 * dp
    var labelTextX = 8 * dp
    var labelBaseline = 4 * dp
    var lineX = 56 * dp
    var pointX = 64 * dp
    var barLeft = 52 * dp
    var barRight = 68 * dp
    var leftEdge = 76 * dp
    var viewWidth = 96 * dp
    var rightEdge = leftEdge + viewWidth
    /** Half the height of an event box, which holds a 16:9 snapshot. */
    var itemRadius = viewWidth * 9 / 32
    var minSpacing = 4 * dp
    var labelPadding = 8 * dp
    var cornerRadius = 4 * dp
    var menuSpan = 16 * dp
    var menuRadius = 5 * dp
    var rightInset = (56 * dp).toInt()
    var snapshotSize = (16 * dp).toInt()

    fun itemHeight(): Float = 2 * itemRadius

    fun menuItemStart(): Float = menuLeft

    fun menuItemEnd(): Float = menuRight

    fun snapshotItemStart(): Float = leftEdge

    fun snapshotItemWidth(): Float = viewWidth
}
