package drawing

/** What a scroll of the time axis reports: finger down, free scroll start, each move, and its end. */
interface ScrollListener {
    fun onScrollStart()
    fun onScrollPositionChanged()
    fun onScrollTouched()
    fun onScrollEnd()
}
