/*
 * Day timeline entry: construction truncates the given Date in place to midnight, in the named
 * time zone or the default, and the label reads today, yesterday or a formatted date.
 */
package app.timeline

import android.text.format.DateUtils
import com.brabevo.timeline.TimelineView
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import entries.TimelineEntry

class TimelineDay(val date: Date,val timeZone: String?) : TimelineEntry,Comparable<TimelineDay>
{
    override fun compareTo(other: TimelineDay) = this.date.compareTo(other.date)

    override fun getData() = this.date

    override fun getStartTime() = this.date

    override fun getText() = if(isToday(this.date)) TimelineView.todayText()
            else if(isYesterday(this.date)) TimelineView.yesterdayText()
            else dateFormat.format(date)

    private fun isToday(day: Date) = DateUtils.isToday(day.time)

    /**
     * Moves the date forward one day, so a result of today means the original was yesterday; for
     * example, yesterday's midnight plus 86,400,000 ms falls today.
     */
    private fun isYesterday(day: Date) = DateUtils.isToday(day.time + this.dayMillis)

    private val dayMillis = 24 * 60 * 60 * 1000L
    lateinit var calendar: Calendar
    private val dateFormat = SimpleDateFormat("dd MMM yyyy", Locale.getDefault())

    /**
     * Runs after the property initializers above it, so dayMillis and dateFormat exist; the
     * caller's own Date object is modified.
     */
    init {
        // remove un-needed time system
        calendar = if(timeZone!=null)
            Calendar.getInstance(TimeZone.getTimeZone(timeZone))
        else
            Calendar.getInstance(Locale.getDefault())
        calendar.time = date
        calendar[Calendar.MILLISECOND] = 0
        calendar[Calendar.SECOND] = 0
        calendar[Calendar.MINUTE] = 0
        calendar[Calendar.HOUR_OF_DAY] = 0
        date.time = calendar.timeInMillis
    }
}
