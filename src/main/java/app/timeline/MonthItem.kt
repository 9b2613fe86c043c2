/*
 * Month timeline entry wrapping a date; items sort chronologically and are labelled with the
 * abbreviated month name.
 */
package app.timeline

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import entries.TimelineEntry

class MonthItem(val date:Date): TimelineEntry,Comparable<MonthItem>
{
    override fun compareTo(other: MonthItem) = this.date.compareTo(other.date)

    override fun getData() = this.date

    override fun getStartTime()=date

    override fun getText(): String = monthFormat.format(date)

    /**
     * Locale is read once, when the item is constructed.
     */
    private val monthFormat = SimpleDateFormat("MMM", Locale.getDefault())
}
