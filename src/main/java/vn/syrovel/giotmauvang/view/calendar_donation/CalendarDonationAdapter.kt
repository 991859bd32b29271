/*
 * Fills RecyclerView rows with donation events from listEvent, one row per event.
 * onCreateViewHolder inflates a row and onBindViewHolder passes the event at that position to the
 * holder's bind, which fills every view from the event. Each row's booking button calls
 * onItemClicked with its event, and that handler can be set by the screen that owns the list.
 */
package vn.syrovel.giotmauvang.view.calendar_donation

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import kotlinx.android.synthetic.main.item_blood_donation_event.view.*
import vn.syrovel.giotmauvang.R
import vn.syrovel.giotmauvang.base.LocaleHelper
import vn.syrovel.giotmauvang.custom.disable
import vn.syrovel.giotmauvang.custom.enable
import vn.syrovel.giotmauvang.custom.onClick
import vn.syrovel.giotmauvang.model.Events
import vn.syrovel.giotmauvang.util.Strings
import vn.syrovel.giotmauvang.util.Times

class CalendarDonationAdapter(var listEvent: List<Events>) :
    RecyclerView.Adapter<CalendarDonationAdapter.CalendarDonationHolder>() {

    /**
     * The default does nothing. The click listener reads this property when it fires, so a handler
     * assigned after rows are bound still takes effect.
     */
    var onItemClicked: (Events) -> Unit = {}

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CalendarDonationHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_blood_donation_event,
            parent,
            false)
        return CalendarDonationHolder(view)
    }

    override fun getItemCount(): Int {
        return listEvent.size
    }

    override fun getItemId(position: Int): Long {
        // The id comes from the event's hashCode, so two events that are equal give the same id.
        return listEvent[position].hashCode().toLong()
    }

    override fun onBindViewHolder(holder: CalendarDonationHolder, position: Int) {
        holder.bind(listEvent[position], position)
    }

    inner class CalendarDonationHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {
        fun bind(e: Events, index: Int) {
            val isVietnamese = LocaleHelper.isVietnamese(itemView.context)
            // A tourType of 1 means platelets and 2 means plasma. Any other value, 0 included,
            // falls back to whole blood.
            val tourTypeString = when (e.tourType) {
                1 -> {
                    itemView.context.getString(R.string.IHP_TOURTYPE_PLATELETS)
                }
                2 -> {
                    itemView.context.getString(R.string.IHP_TOURTYPE_PLASMA)
                }
                else -> {
                    itemView.context.getString(R.string.IHP_TOURTYPE_BLOOD)
                }
            }
            // The title is built as "<type> - <place>". Under a Vietnamese locale donatePlace is
            // used, otherwise donatePlace_EN.
            val sb = "$tourTypeString - " + if (isVietnamese) {
                e.donatePlace
            } else {
                e.donatePlace_EN
            }
            itemView.tvHospitalName.text = sb
            itemView.tvHospitalAddress.text = e.donateAddress
            // For example, currentReg 12 and goalBloodBag 20 give "12/20 ". The trailing space
            // separates the count from the lowercased person word.
            val contentString = "${e.currentReg}/${"${e.goalBloodBag}"} "
            val personString = itemView.context.getString(R.string.IHP_CONTENT_PERSON).lowercase()

            val sb2 = Strings.format2SemiAndRegular(contentString, personString, itemView.context)
            // Only "CR" and "BTH" get their own logos. Every other unit shows the ic_ctd logo.
            when (e.unit) {
                "CR" -> {
                    itemView.ivLogoHospital.setImageResource(R.drawable.ic_cr)
                }
                "BTH" -> {
                    itemView.ivLogoHospital.setImageResource(R.drawable.ic_bth)
                }
                else -> {
                    itemView.ivLogoHospital.setImageResource(R.drawable.ic_ctd)
                }
            }
            // The event counts as full once registrations reach or pass the goal. Both branches
            // set the state and the colour, so a recycled row never keeps the button state of the
            // event it showed before.
            if (e.currentReg >= e.goalBloodBag) {
                itemView.btnBookAnAppointment.disable()
                itemView.btnBookAnAppointment.setBackgroundColor(ContextCompat.getColor(itemView.context,
                    R.color.colorResendOtp))
            } else {
                itemView.btnBookAnAppointment.enable()
                itemView.btnBookAnAppointment.setBackgroundColor(ContextCompat.getColor(itemView.context,
                    R.color.colorPrimaryNew))
            }
            itemView.tvNumberRegistered.text = sb2
            itemView.tvHospitalDate.text = Times.format(e.donateDate, "dd/MM/yyyy")
            // The listener is set again on every bind, so it captures the event now shown rather
            // than an earlier one.
            itemView.btnBookAnAppointment.onClick {
                onItemClicked.invoke(e)
            }
        }
    }

    /**
     * Returns the plural string when number is above 1, and the singular string for 1, 0 or
     * negative numbers.
     */
    private fun getCountPeople(number: Int, itemView: View): String {
        return if (number > 1) {
            itemView.context.resources.getString(R.string.IHP_PEOPLE)
        } else {
            itemView.context.resources.getString(R.string.IHP_PERSON)
        }
    }


}
