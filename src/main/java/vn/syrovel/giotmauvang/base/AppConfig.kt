/*
 * Holds process-wide app state in one shared instance: push key, login and user data, pending
 * notification fields and a popup flag. It also holds callback slots that other code assigns and
 * invokes. Firebase messages are exposed through LiveData for observers.
 */
package vn.syrovel.giotmauvang.base

import androidx.lifecycle.MutableLiveData
import com.google.firebase.messaging.RemoteMessage
import vn.syrovel.giotmauvang.model.NotificationItemType

class AppConfig {
    companion object {
        val instance: AppConfig = AppConfig()
    }

    var pushKey = ""
    var isLogin = false
    var userId: String? = null
    var notificationType: String? = null
    var notificationId: String? = null
    var notificationItemType: String? = null
    var isShowedPopupMergeInfo = false
    var latestNotificationData: Map<String, String>? = null

    /**
     * Created on first access, so nothing exists until something reads it.
     */
    val notification: MutableLiveData<RemoteMessage> by lazy {
        MutableLiveData<RemoteMessage>()
    }

    /**
     * Callbacks default to no-ops, so invoking one before assignment does nothing.
     */
    var onLanguageChanged: () -> Unit = {
    }

    var onNotificationChanged: (String?, Int) -> Unit = { _: String?, _: Int -> }

    var changeBottomNavigation: (Int) -> Unit = {
    }

    var notifyLanguageChanged: () -> Unit = {
    }

    var notifyUserLogin: (Boolean) -> Unit = {
    }

    /**
     * Resets only the three pending-notification fields and leaves latestNotificationData
     * untouched.
     */
    fun clearNotificationCache() {
        notificationType = null
        notificationId = null
        notificationItemType = null
    }

    /**
     * Compares against the string form of GIFT's type, so the stored value must use that exact
     * text.
     */
    fun isGiftNotification() = notificationItemType == NotificationItemType.GIFT.type.toString()

    fun clearShowedMergePopUpCache() {
        isShowedPopupMergeInfo = false
    }
}
