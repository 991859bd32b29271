/*
 * Supplies navigation directions out of the notification detail screen. Each companion function
 * wraps one navigation action id in an ActionOnlyNavDirections, which carries no arguments, for a
 * NavController to follow.
 */
package vn.syrovel.giotmauvang.view.notification_detail

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import vn.syrovel.giotmauvang.R

/**
 * The private constructor leaves the companion functions as the only entry point, so no instance
 * is ever needed.
 */
class NotificationDetailFragmentDirections private constructor() {
    companion object {
        fun actionNotificationDetailFragmentToHomeFragment(): NavDirections = ActionOnlyNavDirections(R.id.action_notificationDetailFragment_to_HomeFragment)
        
        fun actionNotificationDetailFragmentToNotificationFragment(): NavDirections = ActionOnlyNavDirections(R.id.action_notificationDetailFragment_to_notificationFragment)
        
        fun actionNotificationDetailFragmentToRegisterBloodDonationUserFragment(): NavDirections = ActionOnlyNavDirections(R.id.action_notificationDetailFragment_to_registerBloodDonationUserFragment)
        
        fun actionNotificationDetailFragmentToRegisterBloodDonationFragment(): NavDirections = ActionOnlyNavDirections(R.id.action_notificationDetailFragment_to_registerBloodDonationFragment)
    }
}
