/*
 * Holds timeline events and recordings and derives the calendar days and months to show, all in
 * one configurable time zone. Each setter replaces its list, rebuilds its time-keyed map,
 * registers every covered day in the day map, then calls updateDays with the last item's time,
 * which in turn refreshes the months. The zone must be set before the setters run, as the
 * three-argument constructor does. The day map is only ever added to, so days from earlier data
 * persist.
 */
package app.timeline2

import android.text.format.DateUtils
import app.timeline.TimelineDay
import app.timeline.TimelineItem
import app.util.startOfDay
import java.util.Calendar
import java.util.Date
import java.util.TimeZone
import java.util.TreeMap
import java.util.concurrent.CopyOnWriteArrayList

class TimelineModel {
    private companion object {
        const val DEFAULT_TIMEZONE = "Europe/Amsterdam"
    }

    val events: MutableList<EventItem> = CopyOnWriteArrayList()
    /**
     * Keyed by timestamp, so among events sharing a timestamp only the last one set stays.
     */
    val eventsByTime = TreeMap<Long, EventItem>()
    val months = mutableListOf<Date>()
    private val dayMap = HashMap<Long, TimelineDay>()
    val recordings: MutableList<TimelineItem> = CopyOnWriteArrayList()
    /**
     * Keyed by end time; recordings with equal end times overwrite each other.
     */
    val recordingsByTime = TreeMap<Long, TimelineItem>()
    private var timeZone = DEFAULT_TIMEZONE
    val days = mutableListOf<Date>()
    val dayItems: List<TimelineDay> get() = dayMap.values.toList()

    /**
     * The model's zone decides the day, so one instant can fall on different days for different
     * zones.
     */
    fun getDayStartMillis(timestamp: Long): Long {
        val tz = TimeZone.getTimeZone(timeZone)
        val cal = Calendar.getInstance(tz)
        val dayStart = cal.startOfDay(timestamp)
        return dayStart.timeInMillis
    }

    /**
     * Existing keys are left alone, keeping the first TimelineDay created for that day.
     */
    fun addDay(dayStartMs: Long) {
        if (!dayMap.containsKey(dayStartMs)) {
            val day = TimelineDay(Date(dayStartMs), timeZone)
            dayMap[dayStartMs] = day
        }
    }

    /**
     * Moves that day's start to 23:59:59.999 on the same calendar date in the model's zone.
     */
    fun getDayEnd(timestamp: Long): Calendar {
        val tz = TimeZone.getTimeZone(timeZone)
        val cal = Calendar.getInstance(tz)
        val dayEnd = cal.startOfDay(timestamp)
        dayEnd.set(Calendar.HOUR_OF_DAY, 23)
        dayEnd.set(Calendar.MINUTE, 59)
        dayEnd.set(Calendar.SECOND, 59)
        dayEnd.set(Calendar.MILLISECOND, 999)
        return dayEnd
    }

    constructor()

    constructor(eventItems: List<EventItem>, recordingItems: List<TimelineItem>, cameraTimeZone: String) : this() {
        timeZone = cameraTimeZone
        setEvents(eventItems)
        setRecordings(recordingItems)
    }

    fun setEvents(events: List<EventItem>) {
        this.events.clear()
        this.events.addAll(events)
        eventsByTime.clear()
        this.events.forEach {
            eventsByTime[it.timestamp] = it
        }

        for (e in this.events) {
            addDay(getDayStartMillis(e.timestamp))
        }
        if (this.events.isNotEmpty()) {
            // The last event in list order is the bias, which need not be the earliest.
            updateDays(this.events.last().timestamp)
        }
    }

    fun setRecordings(recordings: List<TimelineItem>) {
        this.recordings.clear()
        this.recordings.addAll(recordings)
        recordingsByTime.clear()
        this.recordings.forEach {
            recordingsByTime[it.endTime] = it
        }
        // Add every day the recording spans
        for (r in this.recordings) {
            val endDayStart = getDayStartMillis(r.endTime)
            addDay(endDayStart)
            val startDayStart = getDayStartMillis(r.startTime)
            var cur = startDayStart
            // Fills the days strictly between start and end. Example: start day D, end day D+3
            // adds D+1 and D+2, then stops because D+2 plus a day is not before D+3.
            while (cur + DateUtils.DAY_IN_MILLIS < endDayStart) {
                // Adding a day and a half before normalizing lands inside the next calendar day
                // even when a day lasts 23 or 25 hours.
                cur = getDayStartMillis(cur + DateUtils.DAY_IN_MILLIS + DateUtils.DAY_IN_MILLIS / 2)
                addDay(cur)
            }
            addDay(startDayStart)
        }
        if (this.recordings.isNotEmpty()) {
            updateDays(this.recordings.last().endTime)
        }
    }

    /**
     * Copies data but keeps this model's own time zone, so days are recomputed in it.
     */
    fun copyFrom(model: TimelineModel) {
        setEvents(model.events)
        setRecordings(model.recordings)
    }

    fun updateDays(timeBias: Long) {
        // Rebuilds only when empty or when the bias lies before the first listed day.
        if (days.isEmpty() || (days.first().time > timeBias)) {
            days.clear()
            val tz = TimeZone.getTimeZone(timeZone)
            val cal = Calendar.getInstance(tz)
            val iteratorCalendar = cal.startOfDay(timeBias)
            // The list always runs through the end of today.
            val end = getDayEnd(System.currentTimeMillis())
            while (iteratorCalendar.timeInMillis <= end.timeInMillis) {
                val date = iteratorCalendar.time
                days.add(date)
                iteratorCalendar.add(Calendar.DATE, 1)
            }
            days.sort()
            updateMonths(timeBias)
        }
    }

    fun updateMonths(timeBias: Long) {
        months.clear()
        // No days means nothing was built, so months stay empty too.
        if (days.isEmpty()) {
            return
        }

        val tz = TimeZone.getTimeZone(timeZone)
        val cal = Calendar.getInstance(tz)

        // Collect the first day of every month up to the current one
        val today = cal.startOfDay(System.currentTimeMillis())
        // The 28th exists in every month, so the current month's 1st falls before it and is
        // included while next month's 1st is not. Example: bias in March, today in May adds Mar 1,
        // Apr 1 and May 1.
        today.set(Calendar.DAY_OF_MONTH, 28)

        val iteratorCalendar = Calendar.getInstance(tz).startOfDay(timeBias)
        iteratorCalendar.set(Calendar.DAY_OF_MONTH, 1)
        while (iteratorCalendar.before(today)) {
            val date = iteratorCalendar.time
            months.add(date)
            iteratorCalendar.add(Calendar.MONTH, 1)
        }

        months.sort()
    }
}
