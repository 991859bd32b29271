/*
 * Loads FAQ entries into list rows whose answer can be opened and closed. Each bind picks the
 * Vietnamese or English question and answer fields from isVietnamese. It then wires two click
 * handlers, on the question and on the arrow, that flip the answer's visibility and swap the arrow
 * drawable between io_select_up and io_select_down. The open or closed state is held only by the
 * row's views, never by the list or the FAQ objects.
 */
package vn.syrovel.giotmauvang.view.faq

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import vn.syrovel.giotmauvang.R
import vn.syrovel.giotmauvang.custom.gone
import vn.syrovel.giotmauvang.custom.isVisible
import vn.syrovel.giotmauvang.custom.onClick
import vn.syrovel.giotmauvang.custom.visible
import vn.syrovel.giotmauvang.model.FAQ

/**
 * Both values are read inside bind, so a change to either only shows in rows that are bound
 * afterwards.
 */
class FAQAdapter(var listFAQ: List<FAQ>, var isVietnamese: Boolean) : RecyclerView.Adapter<FAQAdapter.FAQHolder>() {
    var onItemClicked: (Int, Boolean) -> Unit = { _: Int, _: Boolean -> }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FAQAdapter.FAQHolder {
        return FAQHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_faq, parent, false))
    }

    override fun getItemCount(): Int {
       return listFAQ.size
    }

    override fun onBindViewHolder(holder: FAQAdapter.FAQHolder, position: Int) {
        holder.bind(listFAQ[position], position)
        // A holder that cannot be recycled keeps its open or closed answer with its own row; a
        // reused view would otherwise show another row's state, since bind never resets it.
        holder.setIsRecyclable(false)
    }

    inner class FAQHolder (itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(faq: FAQ, position: Int) {
            if (isVietnamese) {
                itemView.findViewById<TextView>(R.id.tvQuestion).text = faq.question
                itemView.findViewById<TextView>(R.id.tvAnswer).text = faq.answer
            } else {
                itemView.findViewById<TextView>(R.id.tvQuestion).text = faq.question_EN
                itemView.findViewById<TextView>(R.id.tvAnswer).text = faq.answer_EN
            }
            itemView.findViewById<TextView>(R.id.tvQuestion).setOnClickListener {
                // The question handler checks for View.GONE while the arrow handler checks
                // isVisible(), and both read the live view state. For example, clicking the
                // question of a closed row calls visible() on the answer and sets io_select_up,
                // and a second click on either control closes it again.
                if (itemView.findViewById<TextView>(R.id.tvAnswer).visibility == View.GONE) {
                    itemView.findViewById<TextView>(R.id.tvAnswer).visible()
                    itemView.findViewById<ImageView>(R.id.ivArrowDown).setImageResource(R.drawable.io_select_up)
                } else {
                    itemView.findViewById<TextView>(R.id.tvAnswer).gone()
                    itemView.findViewById<ImageView>(R.id.ivArrowDown).setImageResource(R.drawable.io_select_down)
                }
            }
            itemView.findViewById<ImageView>(R.id.ivArrowDown).onClick {
                if (itemView.findViewById<TextView>(R.id.tvAnswer).isVisible()) {
                    itemView.findViewById<TextView>(R.id.tvAnswer).gone()
                    itemView.findViewById<ImageView>(R.id.ivArrowDown).setImageResource(R.drawable.io_select_down)
                } else {
                    itemView.findViewById<TextView>(R.id.tvAnswer).visible()
                    itemView.findViewById<ImageView>(R.id.ivArrowDown).setImageResource(R.drawable.io_select_up)
                }
            }
        }
    }
}
