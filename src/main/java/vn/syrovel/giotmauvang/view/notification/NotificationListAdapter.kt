package vn.syrovel.giotmauvang.view.notification

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import kotlinx.android.synthetic.main.item_notification_in_list.view.*

import vn.syrovel.giotmauvang.R
import vn.syrovel.giotmauvang.base.LocaleHelper
import vn.syrovel.giotmauvang.custom.gone
import vn.syrovel.giotmauvang.custom.onClick
import vn.syrovel.giotmauvang.custom.visible
import vn.syrovel.giotmauvang.dj.AuthService
import vn.syrovel.giotmauvang.model.Notification
import vn.syrovel.giotmauvang.model.NotificationType
import vn.syrovel.giotmauvang.model.UserNotificationStatus
import vn.syrovel.giotmauvang.util.Times

class NotificationListAdapter(private val listNotification: List<Notification>,
private val onNotificationClicked: (Notification) -> Unit,
private val onDeleteNotification: (Notification) -> Unit,
private val onNotificationSelected: (Notification, Boolean) -> Unit

) : RecyclerView.Adapter<NotificationListAdapter.NotificationHolder>() {

    /**
     * Both flags are read only in bind, so changing them takes effect only when rows are rebound.
     */
    var isSelectMode = false
    var isMarkAll = false

    inner class NotificationHolder(view: View) : RecyclerView.ViewHolder(view) {

        fun bind(notification: Notification, position: Int) {

            itemView.cbNotification.setOnCheckedChangeListener(null)
            if(isSelectMode){
                itemView.cbNotification.visible()
                // Each bind sets the box from mark-all, so a recycled row does not keep the check
                // of the notification it showed before.
                itemView.cbNotification.isChecked = isMarkAll
            }else{
                itemView.cbNotification.gone()
            }


            // render text of notification item
            itemView.tvNotificationTitle.text = getTitleText(notification)
            itemView.tvNotificationContent.text = getTitleContent(notification)
            // The "-" here covers a null from Times; a missing createdAt already yields "-".
            itemView.tvNotificationTime.text = getTimeDisplay(notification) ?: "-"
            // END render text of notification item

            if (AuthService.isLogin()) {
                // The unread dot is updated only for a logged-in user; a guest instead has the
                // delete button hidden.
                itemView.ivRedDot.visibility =
                    if (notification.status == UserNotificationStatus.UNREAD.id) {
                        View.VISIBLE
                    } else {
                        View.GONE
                    }
            } else {
                itemView.btnDeleteNotification.gone()
            }

            val type = notification.type
            setImageNotificationType(type, itemView.ivNotificationImage)

            itemView.clMain.onClick {
                onNotificationClicked(notification)
            }

            itemView.btnDeleteNotification.onClick {
                onDeleteNotification(notification)
                // smlNotification is closed after the delete callback has run.
                itemView.smlNotification.smoothClose()
            }

            // The listener is replaced on every bind, so a toggle always reports the notification
            // currently shown in this row.
            itemView.cbNotification.setOnCheckedChangeListener { v, isChecked ->
                onNotificationSelected(notification, isChecked)
            }

        }

        private fun getTimeDisplay(notification: Notification): String? {
            return if (notification.createdAt != null) {
                Times.getTimeAgoForNotification(notification.createdAt, this.itemView.context)
            } else {
                "-"
            }
        }

        private fun getTitleContent(notification: Notification): String {
            // A Vietnamese locale uses the base fields and every other locale the _EN fields;
            // missing text shows "-".
            return if (LocaleHelper.isVietnamese(itemView.context)) {
                notification.shortContent ?: "-"
            } else {
                notification.shortContent_EN ?: "-"
            }
        }

        private fun getTitleText(notification: Notification): String {
            return if (LocaleHelper.isVietnamese(itemView.context)) {
                notification.subject ?: "-"
            } else {
                notification.subject_EN ?: "-"
            }
        }

        private fun setImageNotificationType(
            type: Int?,
            ivNotificationImage: ImageView
        ) { // Select from types
            // A null type clears the image; any unrecognised non-null type falls
            // back to the news icon.
            if (type != null) {
                if (type == NotificationType.NEWS.type) {
                    ivNotificationImage.setImageResource(R.drawable.ic_news)
                } else if (type == NotificationType.EVENT.type) {
                    ivNotificationImage.setImageResource(R.drawable.ic_event_noti)
                } else if (type == NotificationType.REMINDER.type) {
                    ivNotificationImage.setImageResource(R.drawable.ic_remind)
                } else {
                    ivNotificationImage.setImageResource(R.drawable.ic_news)
                }
            } else {
                ivNotificationImage.setImageDrawable(null)
            }


        }


    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): NotificationHolder {
        // attachToRoot is false because RecyclerView adds the row to its parent itself.
        val v = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_notification_in_list, parent, false)
        return NotificationHolder(v)
    }

    override fun getItemCount(): Int {
        return listNotification.size
    }

    override fun onBindViewHolder(holder: NotificationHolder, position: Int) {
        holder.bind(listNotification[position], position)
    }
}
