/*
 * Binds one calendar day cell. It writes the day's label, picks the background and text colour
 * from the day's selection state, and passes clicks to the caller's listener with the holder's
 * position.
 */
package vn.syrovel.giotmauvang.view.customcalendar

import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import vn.syrovel.giotmauvang.R

class DayViewHolder(private val view: View) : CalendarViewHolder(view) {
    private val day: TextView by lazy { view.findViewById(R.id.tvCalendarDay) }

    override fun onBind(
        item: CalendarEntity,
        actionListener: (data: CalendarEntity, position: Int) -> Unit
    ) {
        // Other entity kinds return at once, so they get no text, background or click listener
        // here.
        if (item !is CalendarEntity.Day) return
        day.text = item.label
        // The ends of a selection are circled; the days between them are highlighted.
        day.setBackgroundResource(
            when (item.selection) {
                SelectionType.START, SelectionType.END -> R.drawable.circle_view_date_selected
                SelectionType.BETWEEN -> R.color.colorHighlightCalendar
                // Zero clears any background left from an earlier bind of this reused view.
                SelectionType.NONE -> 0
            }
        )
        val isEnd = item.selection == SelectionType.START || item.selection == SelectionType.END
        day.setTextColor(ContextCompat.getColor(view.context, if (isEnd) R.color.colorWhite else R.color.colorText))
        // adapterPosition is read when the click happens, not when the cell is bound.
        view.setOnClickListener { actionListener(item, adapterPosition) }
    }
}
