/*
 * Shows a list of GiftBox items, each as an item_gift row with the box name in tvRedeem and its
 * image loaded into imageViewGift. ListAdapter compares each newly submitted list with the current
 * one using DiffCallback.
 */
package vn.syrovel.giotmauvang.view.redeem_gift

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import vn.syrovel.giotmauvang.R
import vn.syrovel.giotmauvang.custom.loadImageNormal
import vn.syrovel.giotmauvang.model.GiftBox

class GiftAdapter() :
    ListAdapter<GiftBox, RecyclerView.ViewHolder>(DiffCallback()) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GiftHolder {
        return GiftHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.item_gift,
                parent,
                false
            )
        )
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = getItem(position)
        // Every holder comes from onCreateViewHolder, which creates only GiftHolder, so the cast
        // holds for every position.
        val p = holder as GiftHolder
        p.bind(item,position)
    }

    inner class GiftHolder(view: View) : RecyclerView.ViewHolder(view) {

        private val tvRedeem: TextView = view.findViewById(R.id.tvRedeem)
        private val imageViewGift : ImageView = view.findViewById(R.id.imageViewGift)


        fun bind(giftBox: GiftBox,position: Int) {

            tvRedeem.text = giftBox.name
            imageViewGift.loadImageNormal(giftBox.image)
        }
    }
}

private class DiffCallback : DiffUtil.ItemCallback<GiftBox>() {
    /**
     * The name serves as identity, so two boxes with the same name are matched as one item, and a
     * changed image on that item counts as a content change that rebinds the row.
     */
    override fun areItemsTheSame(oldItem: GiftBox, newItem: GiftBox) = oldItem.name == newItem.name

    override fun areContentsTheSame(oldItem: GiftBox, newItem: GiftBox) =
        oldItem.name == newItem.name && oldItem.image == newItem.image
}
