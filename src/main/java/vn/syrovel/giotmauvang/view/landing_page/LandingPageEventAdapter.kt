/*
 * Shows blood donation events in a RecyclerView, one card per event, and reports taps on an
 * event's booking button through a replaceable callback. Each bind fills the card's texts from
 * resources and the event. It also picks a logo from the event's unit code and turns booking off
 * once registrations reach the goal. The list is swapped in one of two ways: through a diff
 * against the held list, which updates only changed rows, or wholesale with a full refresh.
 */
package vn.syrovel.giotmauvang.view.landing_page

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import kotlinx.android.synthetic.main.item_blood_donation_event.view.*
import vn.syrovel.giotmauvang.R
import vn.syrovel.giotmauvang.base.LocaleHelper
import vn.syrovel.giotmauvang.custom.disable
import vn.syrovel.giotmauvang.custom.enable
import vn.syrovel.giotmauvang.custom.onClick
import vn.syrovel.giotmauvang.model.Events
import vn.syrovel.giotmauvang.util.ChangedList
import vn.syrovel.giotmauvang.util.Strings
import vn.syrovel.giotmauvang.util.Times

class LandingPageEventAdapter(var listEvent: List<Events>) : RecyclerView.Adapter<LandingPageEventAdapter.LandingPageHolder>() {
    /**
     * Read at click time rather than captured at bind time, so a new callback assigned later still
     * applies to rows already on screen.
     */
    var onItemClicked: (Events) -> Unit = {}

    private var isVietnamese = true

    @SuppressLint("InflateParams")
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LandingPageHolder {
        return LandingPageHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.item_blood_donation_event, parent, false)
        )
    }

    override fun getItemCount(): Int {
        return listEvent.size
    }

    override fun onBindViewHolder(holder: LandingPageHolder, position: Int) {
        holder.bind(listEvent[position],position)
    }

    @SuppressLint("SetTextI18n")
    inner class LandingPageHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(events: Events, position: Int) {
            itemView.run {
                val context = this.context
                tvHaveRegistered.text = itemView.context.getString(R.string.IHP_REGISTERED)
                btnBookAnAppointment.text = itemView.context.getString(R.string.IHP_BOOK_APPOINTMENT)

                // Any tourType other than 1 or 2 falls back to the whole-blood label.
                val tourTypeString = when(events.tourType) {
                    1 -> itemView.context.getString(R.string.IHP_TOURTYPE_PLATELETS)
                    2 -> itemView.context.getString(R.string.IHP_TOURTYPE_PLASMA)
                    else -> itemView.context.getString(R.string.IHP_TOURTYPE_BLOOD)
                }
                // The place name follows the context's current locale, not the adapter's
                // isVietnamese field.
                val donatePlace = if(LocaleHelper.isVietnamese(context)) events.donatePlace else events.donatePlace_EN
                tvHospitalName.text = "$tourTypeString - $donatePlace"
                tvHospitalAddress.text = events.donateAddress
                // For example, currentReg 12 and goalBloodBag 50 give "12/50 ", followed by the
                // lowercased person label.
                val numberBuilder = (events.currentReg.toString() + "/"
                        + events.goalBloodBag.toString() + " ")

                tvNumberRegistered.text = Strings.format2SemiAndRegular(
                    numberBuilder,
                    itemView.context.getString(R.string.IHP_CONTENT_PERSON).lowercase(),
                    tvHospitalAddress.context
                )
                tvHospitalDate.text = Times.format(events.donateDate, "dd/MM/yyyy")


                // Any unit code other than "CR" or "BTH" falls back to the ic_ctd logo.
                when (events.unit) {
                    "CR" -> {
                        ivLogoHospital.setImageResource(R.drawable.ic_cr)
                    }
                    "BTH" -> {
                        ivLogoHospital.setImageResource(R.drawable.ic_bth)
                    }
                    else -> {
                        ivLogoHospital.setImageResource(R.drawable.ic_ctd)
                    }
                }

                // At or past the goal, for example 50/50 or 51/50, booking is disabled and
                // recoloured. Both branches set state explicitly because a recycled holder keeps
                // the previous event's button state.
                if (events.currentReg >= events.goalBloodBag) {
                    btnBookAnAppointment.disable()
                    btnBookAnAppointment.setBackgroundColor(
                        ContextCompat.getColor(itemView.context,R.color.colorResendOtp)
                    )
                } else {
                    btnBookAnAppointment.enable()
                    btnBookAnAppointment.setBackgroundColor(
                        ContextCompat.getColor(itemView.context,R.color.colorPrimaryNew)
                    )
                }
                // Re-set on every bind so a recycled view reports the event it now shows.
                btnBookAnAppointment.onClick {
                    onItemClicked(events)
                }
            }
        }
    }

    fun updateList(listEvent: List<Events>) {
        // The diff compares the still-held old list with the new one, so it must run before the
        // field is replaced.
        val result =  DiffUtil.calculateDiff(ChangedList(this.listEvent,listEvent))
        this.listEvent = listEvent
        result.dispatchUpdatesTo(this)
    }

    @SuppressLint("NotifyDataSetChanged")
    fun changeLanguage(isVietnamese: Boolean,listEvent: List<Events>) {
        // Every row is rebound so resource strings are re-read.
        this.listEvent = listEvent
        notifyDataSetChanged()
    }
}
