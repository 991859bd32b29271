/*
 * Feeds a RecyclerView a fixed pair of items that each show one of two drawable images, with no
 * backing data list. onCreateViewHolder inflates the item row, and onBindViewHolder hands the
 * position to the holder, which picks the image by parity.
 */
package vn.syrovel.giotmauvang.view.landing_page

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import vn.syrovel.giotmauvang.R

class BloodDonationActivityAdapter : RecyclerView.Adapter<BloodDonationActivityAdapter.BloodDonationActivityHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BloodDonationActivityHolder {
        val inflater = LayoutInflater.from(parent.context).inflate(R.layout.item_blood_donation_activity, parent, false)
        return BloodDonationActivityHolder(inflater)
    }

    override fun getItemCount() = 2

    override fun onBindViewHolder(holder: BloodDonationActivityHolder, position: Int) {
        holder.bind(position)
    }

    inner class BloodDonationActivityHolder (itemView: View) : RecyclerView.ViewHolder(itemView){

        fun bind(position: Int) {
            // Even positions get image_bdactivity and odd ones get image_donate_event. With a
            // count of 2, position 0 and position 1 show different images, and a larger count
            // would make them alternate.
            if (position % 2 == 0) {
                itemView.findViewById<ImageView>(R.id.ivBDActivity).setImageResource(R.drawable.image_bdactivity)
            } else {
                itemView.findViewById<ImageView>(R.id.ivBDActivity).setImageResource(R.drawable.image_donate_event)
            }
        }
    }
}
