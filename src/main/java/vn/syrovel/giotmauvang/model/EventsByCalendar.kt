/*
 * Groups a list of events under a single donateDate value.
 */
package vn.syrovel.giotmauvang.model

class EventsByCalendar(
    val donateDate: Long,
    val calendarRes: List<Events>
)
