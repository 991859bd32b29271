/*
 * Lists a range of dates as day cells and circles one as selected. Until the user taps a cell, the
 * cell whose date equals `time` exactly is selected. After a tap, flag turns that rule off and
 * indexDate alone decides. Each tap records the position and hands that date to itemDateClick.
 */
package vn.syrovel.giotmauvang.view.register_blood_donation.register_step1.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import java.util.Date
import vn.syrovel.giotmauvang.R
import vn.syrovel.giotmauvang.custom.onClick
import vn.syrovel.giotmauvang.util.Times

class WeekAdapter(var dateRange: List<Date>, var time: Long) : RecyclerView.Adapter<WeekAdapter.WeekHolder>() {

    var itemDateClick : (Date) -> Unit = {}

    // Set once the user picks a date; until then the date equal to `time` is preselected
    private var flag = false

    /**
     * Position of the selected cell, -1 when none; set by a bind that matches `time` or by a tap.
     */
    private var indexDate = -1

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): WeekHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_week_cell, parent, false)
        return WeekHolder(view)
    }

    override fun getItemCount(): Int {
        return dateRange.size
    }

    /**
     * Ids come from the Date hash, so equal dates in the range share an id; they matter only when
     * stable ids are enabled.
     */
    override fun getItemId(position: Int): Long {
        return dateRange[position].hashCode().toLong()
    }

    override fun onBindViewHolder(holder: WeekHolder, position: Int) {
        holder.bind(dateRange[position], position, itemDateClick, time)
    }

    inner class WeekHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(date: Date, position: Int, onDateClick : (Date) -> Unit, time: Long) {
            val date1 = Date(time)
            val day = Times.getDay(date.time)
            itemView.findViewById<TextView>(R.id.tvWeekCell).text = day

            // compareTo is exact to the millisecond, so a date at midnight does not match `time`
            // at 09:30 on the same day.
            if (date.compareTo(date1) == 0 && flag == false) {
                indexDate = position
                itemView.findViewById<TextView>(R.id.tvWeekCell).background = ContextCompat.getDrawable(itemView.context, R.drawable.circle_view_date_selected)
                itemView.findViewById<TextView>(R.id.tvWeekCell).setTextColor(itemView.context.resources.getColor(R.color.colorWhite))
            }

            // Runs after the check above so a freshly matched cell is drawn as selected, and every
            // other cell is reset because recycled views keep their old background.
            if (indexDate == position) {
                itemView.findViewById<TextView>(R.id.tvWeekCell).background = ContextCompat.getDrawable(itemView.context, R.drawable.circle_view_date_selected)
                itemView.findViewById<TextView>(R.id.tvWeekCell).setTextColor(itemView.context.resources.getColor(R.color.colorWhite))
            } else {
                itemView.findViewById<TextView>(R.id.tvWeekCell).background = ContextCompat.getDrawable(itemView.context, R.drawable.bg_border_white)
                itemView.findViewById<TextView>(R.id.tvWeekCell).setTextColor(itemView.context.resources.getColor(R.color.colorBlack))
            }

            itemView.onClick {
                flag = true
                indexDate = position
                onDateClick(dateRange[position])

            }
        }

    }
}
