/*
 * Shows a fixed list of four rows that carry no data and marks one as selected by its background.
 * The adapter keeps the selected index; each bind compares it with the row position, and a tap
 * stores the new index and passes that position to itemClick.
 */
package vn.syrovel.giotmauvang.view.register_blood_donation.register_step1.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import vn.syrovel.giotmauvang.R
import vn.syrovel.giotmauvang.custom.onClick

class ProvinceAdapter : RecyclerView.Adapter<ProvinceAdapter.ProvinceHolder>() {

    /**
     * Starts at 0, so the first row is highlighted before any tap. It is read only when a row is
     * bound.
     */
    private var indexSelected = 0
    /**
     * Assign before rows are bound, since each bind passes the value current at that time.
     */
    var itemClick : (Int) -> Unit = {}

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ProvinceHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_province, parent, false)
        return ProvinceHolder(view)
    }

    override fun getItemCount(): Int = 4

    override fun onBindViewHolder(holder: ProvinceHolder, position: Int) {
        holder.bind(position,itemClick)
    }

    inner class ProvinceHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(position: Int, onItemClick : (Int) -> Unit) {
            if (indexSelected == position) {
                itemView.background = ContextCompat.getDrawable(itemView.context, R.drawable.bg_selected_place)
            } else {
                itemView.background = ContextCompat.getDrawable(itemView.context, R.drawable.bg_unselected_place)
            }

            itemView.onClick {
                indexSelected = position
                onItemClick(position)
            }
        }

    }

}
