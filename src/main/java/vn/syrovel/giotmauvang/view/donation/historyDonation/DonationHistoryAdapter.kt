/*
 * Shows blood donation history records in a RecyclerView, one row per record. onCreateViewHolder
 * inflates the row layout, and onBindViewHolder paints an alternating background before handing
 * the record and the click callback to the holder's bind. bind fills in the status, the place
 * (Vietnamese or English by locale) and the date, then picks the status colour and icon.
 * updateList swaps the whole list and redraws every row.
 */
package vn.syrovel.giotmauvang.view.donation.historyDonation

import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import kotlinx.android.synthetic.main.layout_item_history_donation_blood.view.*

import vn.syrovel.giotmauvang.R
import vn.syrovel.giotmauvang.base.LocaleHelper
import vn.syrovel.giotmauvang.model.DonationHistoryBlood
import vn.syrovel.giotmauvang.model.DonationStatus
import vn.syrovel.giotmauvang.util.Strings
import vn.syrovel.giotmauvang.util.Times

/**
 * The list is read directly by getItemCount and onBindViewHolder, so replace it through updateList
 * so that the rows get redrawn.
 */
class DonationHistoryAdapter(
    private var historyDonationList: List<DonationHistoryBlood>
) : RecyclerView.Adapter<DonationHistoryAdapter.DonationHistoryHolder>() {

    /**
     * The default does nothing. The current value is passed to bind, so rows bound before a
     * reassignment keep the old callback until they are bound again.
     */
    var onItemClicked: (DonationHistoryBlood) -> Unit = {  }

    class DonationHistoryHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(
            donationHistoryBlood: DonationHistoryBlood,
            onItemClicked: (DonationHistoryBlood) -> Unit = {},
            position: Int
        ) {
            val context = itemView.context
            // The "-" check below looks only at the Vietnamese place, even when the English one is
            // shown. An empty Vietnamese place therefore gives "-" in either locale.
            val donationPlace =
                if (LocaleHelper.isVietnamese(context)) donationHistoryBlood.donatePlace else donationHistoryBlood.donatePlace_EN

            itemView.tvStatus.text = context.resources.getString(
                DonationStatus.find(donationHistoryBlood.status).localize
            )

            itemView.tvLocationBloodData.text = if (donationHistoryBlood.donatePlace.isEmpty()) "-"
            else Strings.format2SemiAndRegular(
                context.resources.getString(R.string.IHP_HISTORY_TITLE_DONATE_PLACE).plus(": "),
                donationPlace,
                context
            )

            // Pad a single-line place with a line break so every item keeps two lines
            itemView.tvLocationBloodData.tag = donationHistoryBlood
            // The check runs about 16 ms later, roughly one frame, after the TextView has laid
            // out, so lineCount reflects the real wrapping. The tag identity check skips the
            // update if this holder has since been rebound to another record.
            Handler().postDelayed({
                if (itemView.tvLocationBloodData.tag === donationHistoryBlood &&
                    donationHistoryBlood.donatePlace.isNotEmpty() &&
                    itemView.tvLocationBloodData.lineCount < 2) {
                    itemView.tvLocationBloodData.text = Strings.format2SemiAndRegular(
                        context.resources.getString(R.string.IHP_HISTORY_TITLE_DONATE_PLACE).plus(": "),
                        "${donationPlace} \n" ?: "\n",
                        context
                    )
                }
            }, 16)

            itemView.tvDateBloodData.text = Strings.format2SemiAndRegular(
                context.resources.getString(R.string.IHP_HISTORY_TITLE_DONATE_DATE).plus(": "),
                Times.format(donationHistoryBlood.createdAt, "dd/MM/yyyy"),
                context
            )

            itemView.setOnClickListener {
                onItemClicked(donationHistoryBlood)
            }

            // onBindViewHolder has already set the background for both parities, and this repeats
            // the odd case. For example, position 3 gives colorBackground.
            if (position % 2 != 0) {
                itemView.setBackgroundColor(
                    ContextCompat.getColor(
                        itemView.context,
                        R.color.colorBackground
                    )
                )
            }
            // For statuses not listed here, the text colour and icon are left as they were.
            when (DonationStatus.find(donationHistoryBlood.status)) {
                DonationStatus.DELAY -> {
                    setCaseStatus(itemView, R.color.colorDelayStatus, R.drawable.ic_delay)
                }
                DonationStatus.REFUSED -> {
                    setCaseStatus(itemView, R.color.colorRefusedStatus, R.drawable.ic_refused)
                }
                DonationStatus.DONE -> {
                    setCaseStatus(itemView, R.color.colorBlueMain, R.drawable.ic_done)
                }
                DonationStatus.CANCEL -> {
                    setCaseStatus(itemView, R.color.colorRefusedStatus, R.drawable.ic_cancel_donation)
                }
                DonationStatus.PREPARED -> {
                    setCaseStatus(itemView, R.color.colorBlueMain, R.drawable.ic_done)
                }
                else -> {
                }
            }

        }

        /**
         * sourceColor and sourceImage are resource IDs, not resolved colour or drawable values.
         */
        private fun setCaseStatus(itemView: View, sourceColor: Int, sourceImage: Int) {
            itemView.tvStatus.setTextColor(itemView.context.resources.getColor(sourceColor))
            itemView.ivBlood.setImageResource(sourceImage)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DonationHistoryHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.layout_item_history_donation_blood, parent, false)
        return DonationHistoryHolder(view)
    }

    override fun getItemCount(): Int {
        return historyDonationList.size
    }

    /**
     * The background is set on every bind so a recycled row never keeps the other parity's colour.
     * Position 0 gets colorWhite and position 1 gets colorBackground.
     */
    override fun onBindViewHolder(holder: DonationHistoryHolder, position: Int) {
        holder.itemView.setBackgroundColor(
            ContextCompat.getColor(
                holder.itemView.context,
                if (position % 2 == 0) R.color.colorWhite else R.color.colorBackground
            )
        )
        holder.bind(historyDonationList[position], onItemClicked, position)
    }


    /**
     * notifyDataSetChanged rebinds every visible row without per-item change animations.
     */
    fun updateList(historyDonationList: List<DonationHistoryBlood>) {
        this.historyDonationList = historyDonationList
        notifyDataSetChanged()
    }
}
