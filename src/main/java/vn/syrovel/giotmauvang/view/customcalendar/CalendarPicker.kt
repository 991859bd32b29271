package vn.syrovel.giotmauvang.view.customcalendar

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import java.util.Calendar
import java.util.Date
import vn.syrovel.giotmauvang.R
import vn.syrovel.giotmauvang.util.Times

/**
 * Month-by-month calendar, weeks starting on Monday, in which the user picks one day (SINGLE) or
 * a first and a last day (RANGE). It shows this month and the next 11 unless setRangeDate narrows
 * it. Dates are reported as the day's start, in milliseconds, 0 while not picked.
 */
class CalendarPicker(context: Context, attrs: AttributeSet?) : RecyclerView(context, attrs) {

    enum class SelectionMode { SINGLE, RANGE }

    private var mode = SelectionMode.SINGLE
    private var items = listOf<CalendarEntity>()
    private var startLabel = ""
    private var onStartSelected: (startDate: Date, label: String) -> Unit = { _, _ -> }
    private var onRangeSelected: (startDate: Date, endDate: Date, startLabel: String, endLabel: String) -> Unit =
        { _, _, _, _ -> }

    // The day picked in SINGLE mode
    var selectDate = 0L
        private set
    var startDate = 0L
        private set
    var endDate = 0L
        private set

    init {
        layoutManager = GridLayoutManager(context, 7).apply {
            spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                override fun getSpanSize(position: Int) =
                    if (items[position] is CalendarEntity.Month || items[position] is CalendarEntity.Week) 7 else 1
            }
        }
        adapter = CalendarAdapter()
        val last = Calendar.getInstance()
        last.add(Calendar.MONTH, 11)
        setRangeDate(Times.getFirstDayOfMonth(Date()), Times.getLastDayOfMonth(last.time))
    }

    fun setMode(mode: SelectionMode) {
        this.mode = mode
        selectDate = 0L
        startDate = 0L
        endDate = 0L
        refreshSelection()
    }

    /**
     * Called with the picked day in SINGLE mode, and with the first day of a range in RANGE mode.
     */
    fun setOnStartSelectedListener(listener: (startDate: Date, label: String) -> Unit) {
        onStartSelected = listener
    }

    fun setOnRangeSelectedListener(listener: (startDate: Date, endDate: Date, startLabel: String, endLabel: String) -> Unit) {
        onRangeSelected = listener
    }

    /**
     * Shows the months from first's to last's; their days outside first..last are left empty.
     */
    fun setRangeDate(first: Date, last: Date) {
        val from = dayStart(first)
        val to = dayStart(last)
        val list = mutableListOf<CalendarEntity>()
        val day = Calendar.getInstance()
        day.timeInMillis = from
        day[Calendar.DAY_OF_MONTH] = 1
        while (day.timeInMillis <= to) {
            list.add(CalendarEntity.Month(Times.toMonthYear(day.timeInMillis, context)))
            list.add(CalendarEntity.Week)
            // Monday is 2 and Sunday 1, so a month starting on Sunday is padded with six cells.
            repeat((day[Calendar.DAY_OF_WEEK] + 5) % 7) { list.add(CalendarEntity.Empty) }
            val month = day[Calendar.MONTH]
            while (day[Calendar.MONTH] == month) {
                list.add(
                    if (day.timeInMillis in from..to) CalendarEntity.Day(day.time, day[Calendar.DAY_OF_MONTH].toString())
                    else CalendarEntity.Empty
                )
                day.add(Calendar.DATE, 1)
            }
        }
        items = list
        refreshSelection()
    }

    /**
     * Marks start (and in RANGE mode end) as picked, without calling the listeners, and scrolls to
     * start.
     */
    fun setSelectionDate(start: Date, end: Date?) {
        if (mode == SelectionMode.SINGLE) {
            selectDate = dayStart(start)
        } else {
            startDate = dayStart(start)
            endDate = end?.let { dayStart(it) } ?: 0L
            startLabel = Calendar.getInstance().apply { timeInMillis = startDate }[Calendar.DAY_OF_MONTH].toString()
        }
        refreshSelection()
        scrollToPosition(items.indexOfFirst { it is CalendarEntity.Day && it.date.time == dayStart(start) }.coerceAtLeast(0))
    }

    private fun onDayClicked(day: CalendarEntity.Day) {
        val time = day.date.time
        if (mode == SelectionMode.SINGLE) {
            selectDate = time
            onStartSelected(day.date, day.label)
        } else if (startDate == 0L || endDate != 0L || time < startDate) {
            // A new range starts on the first tap, after a finished range, or before the start.
            startDate = time
            endDate = 0L
            startLabel = day.label
            onStartSelected(day.date, day.label)
        } else {
            endDate = time
            onRangeSelected(Date(startDate), day.date, startLabel, day.label)
        }
        refreshSelection()
    }

    private fun refreshSelection() {
        for (item in items) {
            if (item !is CalendarEntity.Day) continue
            val time = item.date.time
            item.selection = when {
                mode == SelectionMode.SINGLE -> if (time == selectDate) SelectionType.START else SelectionType.NONE
                time == startDate -> SelectionType.START
                endDate == 0L -> SelectionType.NONE
                time == endDate -> SelectionType.END
                time in startDate..endDate -> SelectionType.BETWEEN
                else -> SelectionType.NONE
            }
        }
        adapter?.notifyDataSetChanged()
    }

    private fun dayStart(date: Date) = Times.getZeroTimeDate(date)!!.time

    private inner class CalendarAdapter : Adapter<CalendarViewHolder>() {

        override fun getItemCount() = items.size

        override fun getItemViewType(position: Int) = when (items[position]) {
            is CalendarEntity.Month -> 0
            is CalendarEntity.Week -> 1
            is CalendarEntity.Day -> 2
            is CalendarEntity.Empty -> 3
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CalendarViewHolder {
            val inflater = LayoutInflater.from(parent.context)
            return when (viewType) {
                0 -> MonthViewHolder(inflater.inflate(R.layout.item_calendar_month, parent, false))
                1 -> WeekViewHolder(inflater.inflate(R.layout.item_calendar_week, parent, false))
                2 -> DayViewHolder(inflater.inflate(R.layout.item_calendar_day, parent, false))
                else -> EmptyViewHolder(inflater.inflate(R.layout.item_calendar_empty, parent, false))
            }
        }

        override fun onBindViewHolder(holder: CalendarViewHolder, position: Int) {
            holder.onBind(items[position]) { item, _ -> onDayClicked(item as CalendarEntity.Day) }
        }
    }
}
