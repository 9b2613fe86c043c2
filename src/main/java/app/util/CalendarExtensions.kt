package app.util

import java.util.Calendar

/** Sets this calendar to the start (00:00:00.000) of the day holding [timestamp], in its own zone, and returns it. */
fun Calendar.startOfDay(timestamp: Long): Calendar {
    timeInMillis = timestamp
    set(Calendar.HOUR_OF_DAY, 0)
    set(Calendar.MINUTE, 0)
    set(Calendar.SECOND, 0)
    set(Calendar.MILLISECOND, 0)
    return this
}
