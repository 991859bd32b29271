/*
 * Shows notifications grouped by date in a RecyclerView. Each outer row renders one
 * NotificationByDate as a formatted date header above a nested vertical list, which a fresh
 * NotificationListAdapter drives. The click, delete and selection callbacks given to this adapter
 * are passed unchanged to every nested adapter. The isSelectMode and isMarkAll flags are copied
 * into each nested adapter when its row binds. Row identity is the group's date, which
 * DiffCallback compares.
 */
package vn.syrovel.giotmauvang.view.notification

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import kotlinx.android.synthetic.main.item_notification.view.*
import vn.syrovel.giotmauvang.R
import vn.syrovel.giotmauvang.model.Notification
import vn.syrovel.giotmauvang.model.NotificationByDate
import vn.syrovel.giotmauvang.util.Times

class NotificationAdapter(
    val onItemClick: (Notification) -> Unit,
    private val onDeleteClick: (Notification) -> Unit,
    private val onSelectItem: (Notification, isSelected: Boolean) -> Unit,
) : ListAdapter<NotificationByDate, RecyclerView.ViewHolder>(DiffCallback()) {

    /**
     * These flags are read only during bind, so a change reaches visible rows only after they are
     * rebound, for example through notifyDataSetChanged.
     */
    var isSelectMode = false
    var isMarkAll = false

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        NotificationHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.item_notification, parent, false)
        )

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = getItem(position)
        (holder as NotificationHolder).bind(item, position)
    }

    inner class NotificationHolder(view: View) : RecyclerView.ViewHolder(view) {
        fun bind(notification: NotificationByDate, position: Int) {
            itemView.tvNotificationDate.text =
                Times.notificationTimeConvert(Times.convertDateToMilis(notification.date), itemView.context)

            val list = notification.listNotification
            // A new nested adapter is built on every bind, so nothing held by the previous nested
            // adapter survives rebinding or recycling.
            val notificationListAdapter = NotificationListAdapter(
                list,
                { noti ->
                    onItemClick(noti)
                },
                { noti ->
                    onDeleteClick(noti)
                }, { item, isSelected ->
                    onSelectItem(item, isSelected)
                })
            notificationListAdapter.isSelectMode = isSelectMode
            notificationListAdapter.isMarkAll = isMarkAll

            itemView.rvNotificationList.layoutManager =
                LinearLayoutManager(itemView.context, LinearLayoutManager.VERTICAL, false)
            itemView.rvNotificationList.adapter = notificationListAdapter
        }

    }

}

private class DiffCallback : DiffUtil.ItemCallback<NotificationByDate>() {
    /**
     * Two groups count as the same row when their dates match, and their contents are then
     * compared with equals on the whole group.
     */
    override fun areItemsTheSame(oldItem: NotificationByDate, newItem: NotificationByDate) = oldItem.date == newItem.date

    override fun areContentsTheSame(oldItem: NotificationByDate, newItem: NotificationByDate) = oldItem == newItem
}
