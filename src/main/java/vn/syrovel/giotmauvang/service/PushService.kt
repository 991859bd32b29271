package vn.syrovel.giotmauvang.service

import android.os.Handler
import android.os.Looper
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import vn.syrovel.giotmauvang.base.AppConfig
import vn.syrovel.giotmauvang.model.UserNotificationStatus

/**
 * Receives FCM messages while the app runs and hands them to AppConfig: RedeemQRFragment observes
 * notification, MainNavActivity routes latestNotificationData (notificationId, type, itemType), and
 * the notification list hears onNotificationChanged. A new token becomes the push-key sent on login.
 */
class PushService : FirebaseMessagingService() {

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        AppConfig.instance.latestNotificationData = remoteMessage.data
        AppConfig.instance.notification.postValue(remoteMessage)
        // Listeners touch views, so they run on the main thread.
        remoteMessage.data["notificationId"]?.let { id ->
            Handler(Looper.getMainLooper()).post {
                AppConfig.instance.onNotificationChanged(id, UserNotificationStatus.UNREAD.id)
            }
        }
    }

    override fun onNewToken(token: String) {
        AppConfig.instance.pushKey = token
    }
}
