package vn.syrovel.giotmauvang.view.customcalendar

import android.view.View
import androidx.recyclerview.widget.RecyclerView

abstract class CalendarViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    /**
     * actionListener is called with the item and its position when the user picks it.
     */
    abstract fun onBind(item: CalendarEntity, actionListener: (data: CalendarEntity, position: Int) -> Unit)
}
