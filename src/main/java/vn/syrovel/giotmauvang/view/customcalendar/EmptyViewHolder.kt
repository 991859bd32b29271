/*
 * Supplies a calendar cell holder whose bind does nothing, leaving the inflated layout as is.
 */
package vn.syrovel.giotmauvang.view.customcalendar

import android.view.View

class EmptyViewHolder(view: View) : CalendarViewHolder(view) {
    override fun onBind(
        item: CalendarEntity,
        actionListener: (data: CalendarEntity, position: Int) -> Unit
    ) {

    }
}
