/*
 * Binds a list of Events into rows of one shared layout, each showing a time range joined with " -
 * ". The constructor type decides which holder onCreateViewHolder builds and which time fields are
 * shown. A tap stores the row index, then calls the per-type position callback, then onItemClicked
 * with that row's event.
 */
package vn.syrovel.giotmauvang.view.register_blood_donation_user.register_step2_user_profile

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import kotlinx.android.synthetic.main.item_base.view.*

import vn.syrovel.giotmauvang.R
import vn.syrovel.giotmauvang.custom.onClick
import vn.syrovel.giotmauvang.model.Events

// type 1 lists receive time ranges, any other type lists blood donation time ranges
class BaseAdapterByCalendar(
    val type: Int = 0,
    private var events: List<Events>
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Starts at 0, so the first blood donation row is drawn as selected before any tap.
     */
    private var indexDateBloodDonation = 0
    private var indexDateReceive = 0
    /**
     * Set these before rows bind: bind captures the position callback current at that moment,
     * while onItemClicked is read at tap time.
     */
    var itemDateReceiveClick: (Int) -> Unit = {}
    var onItemClicked: (Events) -> Unit = {}
    var itemDateBloodDonationClick: (Int) -> Unit = {}

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (type) {
            1 -> {
                val view =
                    LayoutInflater.from(parent.context).inflate(R.layout.item_base, parent, false)
                DateReceiveHolder(view)
            }
            else -> {
                val view =
                    LayoutInflater.from(parent.context).inflate(R.layout.item_base, parent, false)
                DateBloodDonationHolder(view)
            }
        }
    }

    override fun getItemCount(): Int {
        return if (type == 1) {
            events.size
        } else {
            events.size
        }
    }

    /**
     * The cast works because onCreateViewHolder switched on the same type, which never changes
     * after construction.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (type) {
            1 -> {
                (holder as DateReceiveHolder).bind(position, itemDateReceiveClick)
            }
            else -> {
                (holder as DateBloodDonationHolder).bind(position, itemDateBloodDonationClick)
            }
        }
    }

    inner class DateReceiveHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(position: Int, function: (Int) -> Unit) {
            itemView.tvProvince.text =
                events[position].donateAcceptTime + " - " + events[position].donateStopTime
            // The lambda captures the bind-time position, so the index and event passed on come
            // from that bind.
            itemView.onClick {
                indexDateReceive = position
                function.invoke(position)
                onItemClicked.invoke(events[position])
            }
        }
    }

    inner class DateBloodDonationHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(position: Int, function: (Int) -> Unit) {
            itemView.tvProvince.text =
                events[position].donateTimeStart + " - " + events[position].donateTimeEnd
            // Selection colors are chosen only here; a tap updates the index without redrawing, so
            // new colors appear once rows are rebound.
            if (indexDateBloodDonation == position) {
                itemView.background = ContextCompat.getDrawable(itemView.context, R.drawable.bg_selected)
                itemView.tvProvince.setTextColor(itemView.context.resources.getColor(R.color.colorWhite))
            } else {
                itemView.background = ContextCompat.getDrawable(itemView.context, R.drawable.bg_unselect)
                itemView.tvProvince.setTextColor(itemView.context.resources.getColor(R.color.colorBlack))
            }
            // Callback order is fixed: index first, so the position callback and onItemClicked
            // both run after the new selection is stored.
            itemView.onClick {
                indexDateBloodDonation = position
                function.invoke(position)
                onItemClicked.invoke(events[position])
            }
        }
    }
}
