/*
 * Fills a row of weekday headers with the default locale's short weekday names, Monday first, with
 * periods stripped.
 */
package vn.syrovel.giotmauvang.view.customcalendar

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import java.text.DateFormatSymbols
import vn.syrovel.giotmauvang.R

class WeekViewHolder(private val view: View) : CalendarViewHolder(view) {
    private val parentContainer: LinearLayout by lazy { view.findViewById(R.id.parent_container) }

    override fun onBind(
        item: CalendarEntity,
        actionListener: (data: CalendarEntity, position: Int) -> Unit
    ) {
        val loc = DateFormatSymbols()
        val w = loc.shortWeekdays
        // shortWeekdays follows Calendar's day constants, so index 0 is an empty entry and Sunday
        // sits at index 1.
        val sun = w[1]
        // Move Sunday to the end so the week starts on Monday
        val listWeek = w.toMutableList()
        listWeek.removeAt(1)
        listWeek.add(sun)
        // Index 0 is skipped, so children 0 to 6 get Monday through Sunday; the container needs at
        // least seven TextView children.
        for (i in 1 until listWeek.size) {
            val dayFrame = parentContainer.getChildAt(i - 1) as TextView
            dayFrame.text = listWeek[i].replace(".", "")
        }
    }
}
