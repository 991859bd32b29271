/*
 * Renders blood test result rows in a RecyclerView through a ListAdapter, which diffs each
 * submitted list with DiffCallback. The diff treats rows with equal mainTitle as the same item.
 * Each holder stripes its background by position parity and sets the main text and its colour. It
 * shows the optional subtitle, sub content and evaluation only when present. A harmful result
 * turns the main content red-style through colorDelete. Since holders are recycled, bind resets
 * every optional view and colour before applying the item's values.
 */
package vn.syrovel.giotmauvang.view.donation_history

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import vn.syrovel.giotmauvang.R
import vn.syrovel.giotmauvang.custom.visible
import vn.syrovel.giotmauvang.model.ItemBloodResult

class BloodResultAdapter(
    val onItemClicked: (Int) -> Unit
) :
    ListAdapter<ItemBloodResult, RecyclerView.ViewHolder>(DiffCallback()) {
    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): BloodResultHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.item_blood_result, parent, false)
        return BloodResultHolder(view)
    }

    /**
     * The cast holds because onCreateViewHolder creates a BloodResultHolder for every view type.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = getItem(position)
        (holder as BloodResultHolder).bind(item, position)
    }

    inner class BloodResultHolder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * Read once when the holder is created, before any bind has changed it. Resetting to it on
         * each bind stops a recycled holder from keeping the previous item's custom colour.
         */
        private val defaultMainContentColor =
            view.findViewById<TextView>(R.id.textViewMainContent).textColors
        fun bind(item: ItemBloodResult, position: Int) {
            itemView.apply {
                val context = itemView.context
                // Even positions (0, 2, 4…) get colorBackground and odd ones get white, which
                // gives alternating stripes.
                if (position % 2 == 0) {
                    (findViewById<ConstraintLayout>(R.id.clItemBloodResult)).setBackgroundColor(
                        ContextCompat.getColor(
                            context,
                            R.color.colorBackground
                        )
                    )
                } else {
                    (findViewById<ConstraintLayout>(R.id.clItemBloodResult)).setBackgroundColor(
                        ContextCompat.getColor(
                            context,
                            R.color.colorWhite
                        )
                    )
                }
                findViewById<TextView>(R.id.textViewMain).text = item.mainTitle
                findViewById<TextView>(R.id.textViewMainContent).text = item.mainContent
                // A null colour leaves the text view's default colour from the layout.
                findViewById<TextView>(R.id.textViewMainContent).setTextColor(defaultMainContentColor)
                item.mainContentColor?.let {
                    (findViewById<TextView>(R.id.textViewMainContent)).setTextColor(
                        ContextCompat.getColor(
                            context,
                            it
                        )
                    )
                }
                // All three optional views are hidden first. Otherwise a recycled holder would
                // keep showing a previous item's subtitle or evaluation.
                findViewById<TextView>(R.id.textViewSub).visibility = View.GONE
                findViewById<TextView>(R.id.textViewSubContent).visibility = View.GONE
                findViewById<TextView>(R.id.textViewEvaluate).visibility = View.GONE
                item.subTitle?.let {
                    // The parentheses are split across two views: a subTitle "A" and subContent
                    // "B" display as "(A" and "B)". If only one of them is present, only one
                    // parenthesis shows.
                    val text = "($it"
                    findViewById<TextView>(R.id.textViewSub).text = text
                    findViewById<TextView>(R.id.textViewSub).visible()
                }

                item.subContent?.let {
                    val text = "${it})"
                    findViewById<TextView>(R.id.textViewSubContent).text = text
                    findViewById<TextView>(R.id.textViewSubContent).visible()
                }
                item.evaluate?.let {
                    findViewById<TextView>(R.id.textViewEvaluate).text = it
                    findViewById<TextView>(R.id.textViewEvaluate).visible()
                }

                // Applied last, so a harmful result overrides both the default colour and any
                // mainContentColor.
                if (item.isHarm) {
                    findViewById<TextView>(R.id.textViewMainContent).setTextColor(
                        ContextCompat.getColor(
                            itemView.context,
                            R.color.colorDelete
                        )
                    )
                }
            }
        }
    }
}

/**
 * Two items with the same mainTitle count as one row, so a change in their other fields is
 * animated as an update. areContentsTheSame uses equals to decide whether a rebind is needed.
 */
private class DiffCallback : DiffUtil.ItemCallback<ItemBloodResult>() {
    override fun areItemsTheSame(oldItem: ItemBloodResult, newItem: ItemBloodResult) = oldItem.mainTitle == newItem.mainTitle

    override fun areContentsTheSame(oldItem: ItemBloodResult, newItem: ItemBloodResult) = oldItem == newItem
}
