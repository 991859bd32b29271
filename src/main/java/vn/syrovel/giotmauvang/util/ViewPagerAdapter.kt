/*
 * Feeds a RecyclerView with one page per Events item, inflating a donation-calendar card and
 * filling it from listEvent at the holder's position. updateList diffs the old list against the
 * new one before swapping it in, then dispatches the minimal change notifications. A click on the
 * register button hands the shown event to onItemClicked, which the owner sets.
 */
package vn.syrovel.giotmauvang.util

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import vn.syrovel.giotmauvang.R
import vn.syrovel.giotmauvang.model.Events
import vn.syrovel.giotmauvang.model.Time

/**
 * Assigning listEvent directly sends no change notifications. updateList does.
 */
class ViewPagerAdapter(var listEvent: List<Events>) :
    RecyclerView.Adapter<ViewPagerAdapter.PagerHolder>() {
    /**
     * Defaults to a no-op until the owner sets it.
     */
    var onItemClicked: (Events) -> Unit = {}


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PagerHolder {
        return PagerHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.item_blood_donation_calendar, parent, false)
        )
    }

    override fun getItemCount() = listEvent.size

    override fun onBindViewHolder(holder: PagerHolder, position: Int) {
        // The position argument is ignored. bind reads the holder's own position instead.
        holder.bind()
    }

    fun updateList(listEvent: List<Events>) {
        // The diff is calculated while this.listEvent still holds the old items.
        val result = DiffUtil.calculateDiff(ChangedList(this.listEvent, listEvent))
        // Replaced before dispatch so getItemCount reports the new size while notifications are
        // applied.
        this.listEvent = listEvent
        result.dispatchUpdatesTo(this)
    }

    private fun getCountPeople(number: Int, itemView: View): String {
        // Only counts above 1 are plural: 0 and 1 both give the singular string, and 2 gives the
        // plural.
        return if (number > 1) {
            itemView.context.resources.getString(R.string.IHP_PEOPLE)
        } else {
            itemView.context.resources.getString(R.string.IHP_PERSON)
        }
    }

    inner class PagerHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind() {
            itemView.findViewById<TextView>(R.id.btnRegister)!!.setOnClickListener {
                // The index is read when the click happens, not when the row was bound.
                onItemClicked(listEvent[position])
            }
            itemView.findViewById<TextView>(R.id.tvTitleName)!!.text = listEvent[position].donatePlace

            itemView.findViewById<TextView>(R.id.tvDateDonation)!!.text =
                Strings.format2Fonts2(
                    itemView.context.resources.getString(R.string.IHP_HISTORY_TITLE_DONATE_DATE) + ": ",
                    Times.format(listEvent[position].donateDate, "dd/MM/yyyy"),
                    itemView.context
                )

            itemView.findViewById<TextView>(R.id.tvReceive)!!.text =
                Strings.format2Fonts2(
                    itemView.context.resources.getString(R.string.IHP_TITLE_DONATION_TIME) + ": ",
                    listEvent[position].donateTimeStart + " - " + listEvent[position].donateTimeEnd,
                    itemView.context
                )

            var timeDonation = ""
            val timeList = JSON.decodeToList(listEvent[position].donateAcceptTime, Array<Time>::class.java)
            // Each entry appends "start - stop , ". Two entries give "A - B , C - D , " with the
            // trailing separator kept. An empty array leaves the text empty.
            for (item in timeList) {
                timeDonation = timeDonation + Times.getDurationString(item.donateAcceptTime.toInt()) + " - " + Times.getDurationString(
                    item.donateStopTime.toInt()
                ) + " , "
            }

            itemView.findViewById<TextView>(R.id.tvTimeDonation)!!.text =
                Strings.format2Fonts2(
                    itemView.context.resources.getString(R.string.IHP_TITLE_REGISTER_TIME) + ": ",
                    timeDonation,
                    itemView.context
                )

            itemView.findViewById<TextView>(R.id.tvCountRegistered)!!.text =
                Strings.format2Fonts2(
                    itemView.context.resources.getString(R.string.IHP_REGISTERED_PEOPLE) + ": ",
                    listEvent[position].currentReg.toString() + " " + getCountPeople(
                        listEvent[position].currentReg,
                        itemView
                    ),
                    itemView.context
                )

            itemView.findViewById<TextView>(R.id.tvAddress)!!.text =
                Strings.format2Fonts2(
                    itemView.context.resources.getString(R.string.IHP_ADDRESS) + ": ",
                    listEvent[position].donatePlace,
                    itemView.context
                )
        }
    }

}
