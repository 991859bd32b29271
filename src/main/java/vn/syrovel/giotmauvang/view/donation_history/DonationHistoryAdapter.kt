/*
 * Renders a fixed list of DonationHistoryBlood records as RecyclerView rows and passes
 * detail-button taps to a caller-supplied callback. onCreateViewHolder inflates each row, and
 * onBindViewHolder hands the record to the holder's bind. bind looks up the row's views and calls
 * the adapter's private helpers for status text and color, tour-type icon and label, and the date
 * and time strings. The language flag is read once at construction, so place names and the
 * hard-coded unknown-status text follow the locale at that moment. Each click reads onItemClicked
 * when the tap happens, so the callback can be assigned at any point after construction.
 */
package vn.syrovel.giotmauvang.view.donation_history

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import vn.syrovel.giotmauvang.R
import vn.syrovel.giotmauvang.base.LocaleHelper
import vn.syrovel.giotmauvang.model.DonationHistoryBlood
import vn.syrovel.giotmauvang.model.DonationStatus
import vn.syrovel.giotmauvang.util.Times

class DonationHistoryAdapter(
    private val context: Context,
    private val listDonationHistory: List<DonationHistoryBlood>

) :
    RecyclerView.Adapter<DonationHistoryAdapter.DonationHistoryHolder>() {

    /**
     * Evaluated once when the adapter is built, so a later locale change is not reflected until a
     * new adapter is created.
     */
    val isVietnamese = LocaleHelper.isVietnamese(context)

    /**
     * Defaults to a no-op, so taps made before a callback is assigned do nothing.
     */
    var onItemClicked: (DonationHistoryBlood) -> Unit = {}

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DonationHistoryHolder {
        return DonationHistoryHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.item_blood_donation_history, parent, false)
        )
    }

    override fun getItemCount() = listDonationHistory.size

    override fun getItemId(position: Int): Long {
        // The id is the record's Int hashCode widened to Long, so equal records give equal ids and
        // ids only span the Int range.
        return listDonationHistory[position].hashCode().toLong()
    }

    override fun onBindViewHolder(holder: DonationHistoryHolder, position: Int) {
        holder.bind(listDonationHistory[position], position)
    }

    /**
     * Only the platelet and plasma codes are matched explicitly; any other value, including an
     * unrecognized one, is shown as whole blood.
     */
    private fun setImageByTourType(tourType: Int, imageType: ImageView, textType: TextView) {
        when (tourType) {
            TourType.PLATELETS.type -> {
                textType.text = context.getString(R.string.IHP_TOURTYPE_PLATELETS)
                imageType.setImageResource(R.drawable.ic_platelets)
            }
            TourType.PLASMA.type -> {
                textType.text = context.getString(R.string.IHP_TOURTYPE_PLASMA)
                imageType.setImageResource(R.drawable.ic_plasma)
            }
            else -> {
                textType.text = context.getString(R.string.IHP_TOURTYPE_BLOOD)
                imageType.setImageResource(R.drawable.ic_red_blood)
            }
        }
    }

    /**
     * The localized "to" word is lowercased and put directly in place of every hyphen, with no
     * spaces added, and prefixed by the "from" word; for example "08:00-10:00" becomes from, a
     * space, then "08:00", the to word, "10:00". A null time or a time without a hyphen shows "-".
     */
    private fun getTimeDisplay(time: String?) =
        time?.let {
            if (it.contains("-")) {
                val to = context.getString(R.string.IHP_TO).lowercase()
                val from = context.getString(R.string.IHP_FROM)

                "$from ${it.replace("-", to)}"
            } else "-"
        } ?: "-"


    /**
     * Zero is treated as a missing date and shown as "-"; any other value is formatted as
     * day/month/year by Times.format.
     */
    private fun getDateDisplay(time: Long) =
        if (time != 0L) {
            Times.format(time, "dd/MM/yyyy")
        } else "-"

    /**
     * The context parameter shadows the adapter's field, so labels and colors here come from the
     * row's context. WAITING_DOCTOR, QUICK_TEST and ACCEPTED all share the accept label and
     * approve color. UNKNOWN and any unmatched code use hard-coded text chosen by isVietnamese
     * rather than a string resource.
     */
    private fun setStatus(status: Int, textView: TextView, context: Context) {
        when (status) {
            DonationStatus.UNKNOWN.status -> {
                textView.text = if (isVietnamese) "Không xác định" else "Unknown"
                textView.setTextColor(ContextCompat.getColor(context, R.color.colorTextYellow))
            }
            DonationStatus.PREPARED.status -> {
                textView.text = context.getString(
                    R.string.IHP_DONATE_STT_BOOKED
                )
                textView.setTextColor(ContextCompat.getColor(context, R.color.colorTextYellow))

            }
            DonationStatus.DRAFT.status -> {
                textView.text = context.getString(
                    R.string.IHP_DONATE_STT_CHECKED_IN
                )
                textView.setTextColor(ContextCompat.getColor(context, R.color.colorApprove))

            }
            DonationStatus.WAITING_DOCTOR.status -> {
                textView.text = context.getString(
                    R.string.IHP_DONATE_STT_ACCEPT
                )
                textView.setTextColor(ContextCompat.getColor(context, R.color.colorApprove))

            }
            DonationStatus.QUICK_TEST.status -> {
                textView.text = context.getString(
                    R.string.IHP_DONATE_STT_ACCEPT
                )
                textView.setTextColor(ContextCompat.getColor(context, R.color.colorApprove))

            }
            DonationStatus.ACCEPTED.status -> {
                textView.text = context.getString(
                    R.string.IHP_DONATE_STT_ACCEPT
                )
                textView.setTextColor(ContextCompat.getColor(context, R.color.colorApprove))

            }
            DonationStatus.CANCEL.status -> {
                textView.text = context.getString(
                    R.string.IHP_DONATE_STT_DELETE
                )
                textView.setTextColor(ContextCompat.getColor(context, R.color.colorDelete))
            }
            // REFUSED shows the unlimited-delay label in the same delete color used for
            // cancellation, while DELAY below uses the temporary-delay label.
            DonationStatus.REFUSED.status -> {
                textView.text = context.getString(
                    R.string.IHP_DONATE_STT_UNLIMITED_DELAY
                )
                textView.setTextColor(ContextCompat.getColor(context, R.color.colorDelete))
            }
            DonationStatus.DELAY.status -> {
                textView.text = context.getString(
                    R.string.IHP_DONATE_STT_TEMP_DELAY
                )
                textView.setTextColor(ContextCompat.getColor(context, R.color.colorNoted))

            }
            DonationStatus.SKIP_BY_MAKER.status -> {
                textView.text = context.getString(
                    R.string.IHP_DONATE_STT_IGNORED
                )
                textView.setTextColor(ContextCompat.getColor(context, R.color.colorNoted))
            }
            DonationStatus.DONE.status -> {
                textView.text = context.getString(
                    R.string.IHP_DONATE_STT_DONATED
                )
                textView.setTextColor(ContextCompat.getColor(context, R.color.colorShould))
            }
            DonationStatus.DONE_BY_SYSTEM.status -> {
                textView.text = context.getString(
                    R.string.IHP_DONATE_STT_DONE_BY_SYSTEM
                )
                textView.setTextColor(ContextCompat.getColor(context, R.color.colorShould))

            }
            else -> {
                textView.text = if (isVietnamese) "Không xác định" else "Unknown"
                textView.setTextColor(ContextCompat.getColor(context, R.color.colorTextYellow))
            }
        }
    }

    inner class DonationHistoryHolder(itemView: View) : RecyclerView.ViewHolder(itemView){

        fun bind(donationHistoryBlood: DonationHistoryBlood, position: Int){
            // This context comes from the row's view, while setImageByTourType still reads strings
            // through the adapter's stored context.
            val context = itemView.context

            // The views are found again on every bind rather than cached in the holder.
            itemView.findViewById<TextView>(R.id.tvStatusDonationHistory).let {
                setStatus(
                    donationHistoryBlood.status,
                    it,
                    context
                )
            }

            itemView.findViewById<ImageView>(R.id.ivTourType).let { image ->
                itemView.findViewById<TextView>(R.id.tvTourType).let { text ->
                    setImageByTourType(donationHistoryBlood.tourType, image, text)
                }
            }

            // The English place name is shown whenever the locale is not Vietnamese.
            itemView.findViewById<TextView>(R.id.tvDonateHospitalDonationHistory).text =
                if (isVietnamese) {
                    donationHistoryBlood.donatePlace
                } else {
                    donationHistoryBlood.donatePlace_EN
                }
            itemView.findViewById<TextView>(R.id.tvDonationHistoryDate).text =
                getDateDisplay(donationHistoryBlood.donateDate)
            itemView.findViewById<TextView>(R.id.tvDonationHistoryTime).text =
                getTimeDisplay(donationHistoryBlood.donateTime)

            // The listener is replaced on each bind, so a recycled row reports the record it
            // currently shows, not the one it showed before.
            itemView.findViewById<Button>(R.id.btnHistoryViewDetail).setOnClickListener {
                onItemClicked(donationHistoryBlood)
            }

        }
    }

}
