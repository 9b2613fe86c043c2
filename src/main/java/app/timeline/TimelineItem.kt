/*
 * Timeline item contract: an id plus Long start and end times.
 */
package app.timeline

interface TimelineItem
{
    val id:Long

    val startTime:Long

    val endTime:Long
}
