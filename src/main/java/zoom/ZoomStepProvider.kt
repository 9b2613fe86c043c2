package zoom

/** One zoom level of the time axis: the time a screen shows and the spacing of its time markers. */
interface ZoomStepProvider {
    fun screenMs(): Long
    fun tickMs(): Long
    /** 1 draws events as points (zoomed out), other values as bars. */
    fun mode(): Int
    fun isHourAligned(): Boolean
}
