package zoom

import java.util.concurrent.TimeUnit

/** A zoom level for a visible time span: about six markers a screen at round times, points beyond six hours. */
class DefaultZoomStep(private val spanMs: Long = TimeUnit.HOURS.toMillis(3)) : ZoomStepProvider {

    override fun screenMs(): Long = spanMs

    override fun tickMs(): Long = TICKS_MS.firstOrNull { it >= spanMs / 6 } ?: TICKS_MS.last()

    override fun mode(): Int = if (spanMs > TimeUnit.HOURS.toMillis(6)) 1 else 0

    /** Every tick divides an hour or is whole hours, so markers counted from a full hour fall on round times. */
    override fun isHourAligned(): Boolean = true

    private companion object {
        val TICKS_MS = longArrayOf(1, 5, 15, 30, 60, 120, 240).map { TimeUnit.MINUTES.toMillis(it) }
    }
}
