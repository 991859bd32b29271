/*
 * A ListAdapter that binds each HorizontalPickerModel into one TextView and highlights the row
 * whose index equals selectedPosition. A tap sets selectedPosition, calls the onClick callback
 * given at construction, then rebinds every row so the highlight moves. DiffCallback lets
 * submitList match rows by their data field and compare contents by full equality.
 */
package vn.syrovel.giotmauvang.custom.picker

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import vn.syrovel.giotmauvang.R
import vn.syrovel.giotmauvang.custom.onClick

class HorizontalPickerAdapter(val onClick: (HorizontalPickerModel, position: Int) -> Unit) :
    ListAdapter<HorizontalPickerModel, RecyclerView.ViewHolder>(DiffCallback()) {


    /**
     * This is an index into the current list, not a reference to an item. It starts at 0, so the
     * first row is highlighted, and nothing here moves it when submitList changes the list.
     */
    var selectedPosition = 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PickerHolder {
        val view = LayoutInflater.from(parent.context).inflate(
            R.layout.item_horizontal_picker,
            parent, false
        )
        return PickerHolder(view = view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = getItem(position)
        // onCreateViewHolder only creates PickerHolder, so this cast holds.
        val holderBind = holder as PickerHolder
        holderBind.bind(item, position)
    }

    inner class PickerHolder(view: View) :
        RecyclerView.ViewHolder(view) {

        fun bind(horizontalPicker: HorizontalPickerModel, position: Int) {
            // The listener captures the position passed at bind time. Each click calls
            // notifyDataSetChanged, so every row is rebound and its captured position refreshed.
            itemView.onClick {
                selectedPosition = position
                onClick.invoke(horizontalPicker, position)
                notifyDataSetChanged()
            }
            itemView.findViewById<TextView>(R.id.tvHorizontalPicker).text = horizontalPicker.label
            // Example: with selectedPosition 2, rows 0, 1 and 3 get gray text on the
            // white-bordered background and row 2 gets white text on the blue background. Each
            // branch sets both colour and background because a recycled view keeps the previous
            // row's styling.
            if (position != selectedPosition) {
                itemView.findViewById<TextView>(R.id.tvHorizontalPicker).setTextColor(
                    ContextCompat.getColor(
                        itemView.context,
                        R.color.colorGray
                    )
                )
                itemView.findViewById<TextView>(R.id.tvHorizontalPicker)
                    .setBackgroundResource(R.drawable.bg_border_white_stroke_1dp)
            } else {
                itemView.findViewById<TextView>(R.id.tvHorizontalPicker).setTextColor(
                    ContextCompat.getColor(
                        itemView.context,
                        R.color.colorWhite
                    )
                )
                itemView.findViewById<TextView>(R.id.tvHorizontalPicker)
                    .setBackgroundResource(R.drawable.bg_border_blue_primary)
            }
        }
    }

}

private class DiffCallback : DiffUtil.ItemCallback<HorizontalPickerModel>() {
    /**
     * Items match by data alone, so two models with equal data but different labels count as the
     * same item and are rebound in place. Null data matches null data.
     */
    override fun areItemsTheSame(oldItem: HorizontalPickerModel, newItem: HorizontalPickerModel) = oldItem.data == newItem.data

    override fun areContentsTheSame(oldItem: HorizontalPickerModel, newItem: HorizontalPickerModel) = oldItem == newItem
}
