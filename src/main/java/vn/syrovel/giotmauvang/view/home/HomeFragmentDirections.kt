/*
 * Supplies the navigation actions that leave the home screen, as NavDirections objects to hand to
 * a NavController. The class cannot be instantiated, so callers use the companion factories, and
 * each factory wraps one fixed action id. Every factory but one returns an ActionOnlyNavDirections
 * with no arguments. The web view action instead returns a private data class that also carries a
 * url string into the destination's argument Bundle.
 */
package vn.syrovel.giotmauvang.view.home

import android.os.Bundle
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import vn.syrovel.giotmauvang.R

class HomeFragmentDirections private constructor() {
  /**
   * Kept private so callers only ever see it as NavDirections; because it is a data class, two
   * instances with the same url compare equal.
   */
  private data class ActionHomeFragmentToWebViewFragment(
    val url: String
  ) : NavDirections {
    /**
     * Builds a fresh Bundle on every call. The key "url" has to match the argument name the
     * destination reads, or the destination finds nothing under its own key.
     */
    public override fun getArguments(): Bundle {
        val result = Bundle()
        result.putString("url", this.url)
        return result
      }

    /**
     * The action id is the same for every url; instances differ only in the Bundle they produce.
     */
    public override fun getActionId(): Int = R.id.action_homeFragment_to_webViewFragment
  }

  /**
   * The factories live here because the private constructor rules out instances, so call sites
   * write HomeFragmentDirections.actionHomeFragmentToLoginFragment() and similar.
   */
  public companion object {
    public fun actionHomeFragmentToNotificationDetailFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_homeFragment_to_notificationDetailFragment)

    public fun actionHomeFragmentToInformationFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_homeFragment_to_informationFragment)

    public fun actionHomeFragmentToContactFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_homeFragment_to_contactFragment)

    public fun actionHomeFragmentToNotificationFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_homeFragment_to_notificationFragment)

    public fun actionHomeFragmentToAppointmentFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_homeFragment_to_appointmentFragment)

    public fun actionHomeFragmentToRegisteredBloodDonationFormFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_homeFragment_to_registeredBloodDonationFormFragment)

    public fun actionHomeFragmentToLoginFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_homeFragment_to_loginFragment)

    public fun actionHomeFragmentToDonationHistoryFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_homeFragment_to_donationHistoryFragment)

    /**
     * This is the only factory that takes an argument. For example, passing a page address yields
     * directions whose getArguments() holds that address under "url".
     */
    public fun actionHomeFragmentToWebViewFragment(url: String): NavDirections =
        ActionHomeFragmentToWebViewFragment(url)

    public fun actionHomeFragmentToSettingNotificationFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_homeFragment_to_settingNotificationFragment)

    public fun actionHomeFragmentToRegisterBloodDonation(): NavDirections =
        ActionOnlyNavDirections(R.id.action_homeFragment_to_registerBloodDonation)

    public fun actionHomeFragmentToLoginWithUsernameFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_homeFragment_to_loginWithUsernameFragment)

    public fun actionHomeFragmentToCalendarDonationFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_homeFragment_to_calendarDonationFragment)

    public fun actionHomeFragmentToRegisterBloodDonationFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_homeFragment_to_registerBloodDonationFragment)

    public fun actionHomeFragmentToRegisterBloodDonationUserFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_homeFragment_to_registerBloodDonationUserFragment)

    public fun actionHomeFragmentToCancelAppointmentFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_homeFragment_to_cancelAppointmentFragment)

    public fun actionHomeFragmentToNewHomeFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_homeFragment_to_newHomeFragment)

    public fun actionHomeFragmentToSearchTourFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_homeFragment_to_searchTourFragment)

    public fun actionHomeFragmentToLoginFragmentVer2(): NavDirections =
        ActionOnlyNavDirections(R.id.action_homeFragment_to_loginFragmentVer2)

    public fun actionHomeFragmentToServicesFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_homeFragment_to_servicesFragment)

    public fun actionHomeFragmentToFaqFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_homeFragment_to_faqFragment)

    /**
     * These four factories use action ids named for the myProfileFragment and notificationFragment
     * sources. As with the others, the NavController resolves the id against whichever destination
     * is current when navigate is called.
     */
    public fun actionMyProfileFragmentToCertificateFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_myProfileFragment_to_certificateFragment)

    public fun actionMyProfileFragmentToMyAppointmentFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_myProfileFragment_to_myAppointmentFragment)

    public fun actionNotificationFragmentToNotificationDetailFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_notificationFragment_to_notificationDetailFragment)

    public fun actionNotificationFragmentToMyAppointmentFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_notificationFragment_to_myAppointmentFragment)

    public fun actionHomeFragmentToRedeemGiftFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_homeFragment_to_redeemGiftFragment)

    public fun actionHomeFragmentToRedeemQRFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_homeFragment_to_redeemQRFragment)
  }
}
