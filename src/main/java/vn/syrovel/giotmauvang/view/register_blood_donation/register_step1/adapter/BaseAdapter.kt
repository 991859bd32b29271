/*
 * Builds the rows of one of three single-choice lists for a donation event, picked by type:
 * receive time slots decoded from the event's JSON, the blood groups the event accepts, or one row
 * with the event's date range. Time slots and blood groups are computed once at construction, so
 * later changes to events do not reach them. Each holder highlights its row by comparing its
 * position with a public index field. A click stores the position and then calls the matching
 * public callback, but the adapter never rebinds itself, so the highlight moves only when the list
 * is redrawn.
 */
package vn.syrovel.giotmauvang.view.register_blood_donation.register_step1.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import vn.syrovel.giotmauvang.R
import vn.syrovel.giotmauvang.custom.onClick
import vn.syrovel.giotmauvang.model.Events
import vn.syrovel.giotmauvang.model.Time
import vn.syrovel.giotmauvang.util.JSON
import vn.syrovel.giotmauvang.util.Strings
import vn.syrovel.giotmauvang.util.Times

// type 1 lists receive time slots, type 2 lists blood types, anything else shows the donation date
class BaseAdapter(
    val type: Int = 0,
    private var events: Events
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Decoded once here from the event's donateAcceptTime string; getItemCount and
     * DateReceiveHolder both index into it.
     */
    private val timeList =
        JSON.decodeToList(events.donateAcceptTime, Array<Time>::class.java)
    /**
     * Declared after events is set, so initBloodList can read it; the result stays fixed for the
     * adapter's life.
     */
    private var bloodList = initBloodList()
    private var indexBloodType = 0
    /**
     * Selected row for the date list; since that list has one row, only 0 highlights it.
     */
    var indexDateBloodDonation = 0
    /**
     * Selected time slot, starting at the first; callers may set it before binding to preselect a
     * row.
     */
    var indexDateReceive = 0
    /**
     * Callbacks default to no-ops, so a click works even when the caller assigns none.
     */
    var itemDateReceiveClick: ((position: Int) -> Unit) = {}
    var itemBloodTypeClick: ((position: Int) -> Unit) = {}
    var itemDateBloodDonationClick: ((position: Int) -> Unit) = {}

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // All three holders inflate the same item_base layout and differ only in how they fill
        // tvProvince and pick backgrounds.
        return when (type) {
            1 -> DateReceiveHolder(
                LayoutInflater.from(parent.context).inflate(R.layout.item_base, parent, false)
            )

            2 -> BloodTypeHolder(
                LayoutInflater.from(parent.context).inflate(R.layout.item_base, parent, false)
            )

            else -> DateBloodDonationHolder(
                LayoutInflater.from(parent.context).inflate(R.layout.item_base, parent, false)
            )
        }
    }


    /**
     * For any type other than 1 or 2 the list has exactly one row, the event's start and end date.
     */
    override fun getItemCount() = if (type == 2) bloodList.size else if (type == 1) timeList.size else 1

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (type) {

            1 -> {
                (holder as DateReceiveHolder).bind(position, itemDateReceiveClick)
            }

            2 -> {
                (holder as BloodTypeHolder).bind(bloodList, itemBloodTypeClick)
            }

            else -> {
                (holder as DateBloodDonationHolder).bind(
                    position,
                    itemDateBloodDonationClick
                )
            }

        }

    }

    /**
     * When isBloodNeed is 0 every group is offered; otherwise a group is listed only if its count
     * is above zero, always in A, B, AB, O order. Example: bloodA 3, bloodB 0, bloodAB 0, bloodO 1
     * gives ["A", "O"], so the list shows two rows.
     */
    private fun initBloodList(): MutableList<String> {
        val cloneList = ArrayList<String>()
        if (events.isBloodNeed == 0) {
            cloneList.add("A")
            cloneList.add("B")
            cloneList.add("AB")
            cloneList.add("O")
        } else {
            if (events.bloodA > 0) {
                cloneList.add("A")
            }
            if (events.bloodB > 0) {
                cloneList.add("B")
            }
            if (events.bloodAB > 0) {
                cloneList.add("AB")
            }
            if (events.bloodO > 0) {
                cloneList.add("O")
            }
        }
        return cloneList
    }

    inner class DateReceiveHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(
            position: Int,
            itemDateReceiveClick: ((Int) -> Unit)
        ) {
            // Shows the slot as start and end times, each converted from milliseconds by Times.
            itemView.findViewById<TextView>(R.id.tvProvince).text =
                "${Times.convertMillisecondToTime(timeList[position].donateAcceptTime)} - ${Times.convertMillisecondToTime(timeList[position].donateStopTime)}"

            // The selected row gets white text on bg_selected, and every other row is reset to
            // bg_unselect with gray text, because recycled views keep the last look they were
            // given.
            if (indexDateReceive == position) {
                itemView.background =
                    ContextCompat.getDrawable(itemView.context, R.drawable.bg_selected)
                itemView.findViewById<TextView>(R.id.tvProvince)
                    .setTextColor(itemView.context.resources.getColor(R.color.colorWhite))
            } else {
                itemView.background =
                    ContextCompat.getDrawable(itemView.context, R.drawable.bg_unselect)

                itemView.findViewById<TextView>(R.id.tvProvince)
                    .setTextColor(itemView.context.resources.getColor(R.color.colorGray))

            }
            // Records the new index before invoking the callback, so the callback can already read
            // indexDateReceive.
            itemView.onClick {
                indexDateReceive = position
                itemDateReceiveClick.invoke(position)
            }
        }
    }

    inner class DateBloodDonationHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(
            position: Int,
            itemDateBloodDonationClick: ((Int) -> Unit)
        ) {
            // Text comes from the event rather than from position, since this list has a single
            // row.
            itemView.findViewById<TextView>(R.id.tvProvince).text =
                "${events.donateTimeStart} - ${events.donateTimeEnd}"

            if (indexDateBloodDonation == position) {
                itemView.background =
                    ContextCompat.getDrawable(itemView.context, R.drawable.bg_selected)
                itemView.findViewById<TextView>(R.id.tvProvince)
                    .setTextColor(itemView.context.resources.getColor(R.color.colorWhite))
            } else {
                itemView.background =
                    ContextCompat.getDrawable(itemView.context, R.drawable.bg_unselect)

                // Unselected text here is black, unlike the gray used for time slots.
                itemView.findViewById<TextView>(R.id.tvProvince)
                    .setTextColor(itemView.context.resources.getColor(R.color.colorBlack))

            }
            itemView.onClick {
                indexDateBloodDonation = position
                itemDateBloodDonationClick.invoke(position)
            }
        }
    }

    inner class BloodTypeHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Takes no index; listBlood[position] below uses the ViewHolder's own position property.
         */
        fun bind(
            listBlood: MutableList<String>,
            itemBloodTypeClick: ((position: Int) -> Unit)
        ) {
            // Label is the localized blood-type caption followed by the group letter, combined by
            // Strings.format2Fonts2.
            itemView.findViewById<TextView>(R.id.tvProvince).text = Strings.format2Fonts2(
                "${itemView.findViewById<TextView>(R.id.tvProvince).context.getString(R.string.IHP_OPTION_BLOOD_TYPE)} ",
                listBlood[position], itemView.findViewById<TextView>(R.id.tvProvince).context
            )
            itemView.findViewById<TextView>(R.id.tvProvince)
                .setTextColor(itemView.findViewById<TextView>(R.id.tvProvince).context.getColor(R.color.colorWhite))
            // Background colour marks the group, and any value other than A, B or AB falls through
            // to the O drawable. Text is always white and no selected state is drawn.
            if (listBlood[position] == "A") {
                itemView.background =
                    ContextCompat.getDrawable(itemView.context, R.drawable.bg_blood_type_a)
            } else if (listBlood[position] == "B") {
                itemView.background =
                    ContextCompat.getDrawable(itemView.context, R.drawable.bg_blood_type_b)
            } else if (listBlood[position] == "AB") {
                itemView.background =
                    ContextCompat.getDrawable(itemView.context, R.drawable.bg_blood_type_ab)
            } else {
                itemView.background =
                    ContextCompat.getDrawable(itemView.context, R.drawable.bg_blood_type_o)
            }
            // Stores the position in indexBloodType, then reports it to the caller.
            itemView.onClick {
                indexBloodType = position
                itemBloodTypeClick.invoke(position)
            }
        }
    }
}
