/*
 * Shows a month entry's label in its calendar row when bound.
 */
package vn.syrovel.giotmauvang.view.customcalendar

import android.view.View
import android.widget.TextView
import vn.syrovel.giotmauvang.R

class MonthViewHolder(private val view: View) : CalendarViewHolder(view) {
    private val name: TextView by lazy { view.findViewById(R.id.vMonthName) }
    override fun onBind(
        item: CalendarEntity,
        actionListener: (data: CalendarEntity, position: Int) -> Unit
    ) {
        // Any other entity kind is ignored, so a recycled holder keeps the text of its earlier
        // binding.
        if (item is CalendarEntity.Month) {
            name.text = item.label
        }
    }
}
