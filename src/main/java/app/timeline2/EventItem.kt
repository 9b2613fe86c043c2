/*
 * Read-only event properties; the timeline and thumbnail code key on timestamp.
 */
package app.timeline2

interface EventItem {

    val id: Long
    val type: String
    val summary: String
    val priority: Int
    val timestamp: Long
    val isAllDay: Boolean
}
