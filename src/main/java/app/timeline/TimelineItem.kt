package app.timeline

interface TimelineItem
{
    val id:Long

    // Times here are Long values, unlike the Date values of TimelineEntry.
    fun getStartTime():Long

    fun getEndTime():Long
}
