package vn.syrovel.giotmauvang.view.customcalendar

import java.util.Date

/**
 * The cells of CalendarPicker: a month title and a week-day header span the whole row; days and
 * the empty cells that pad a month's first week take one column each.
 */
sealed class CalendarEntity {
    data class Month(val label: String) : CalendarEntity()

    object Week : CalendarEntity()

    /**
     * date is the day's start (midnight); label is its number in the month.
     */
    data class Day(val date: Date, val label: String, var selection: SelectionType = SelectionType.NONE) :
        CalendarEntity()

    object Empty : CalendarEntity()
}
