/*
 * Builds navigation directions for each action that leaves the registered blood donation form
 * screen. Each companion factory returns a NavDirections tied to one action id from R. Four of
 * them carry no arguments. The web view action wraps a URL in a private data class whose
 * getArguments packs it into a Bundle.
 */
package vn.syrovel.giotmauvang.view.registered_form

import android.os.Bundle

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections

import vn.syrovel.giotmauvang.R

class RegisteredBloodDonationFormFragmentDirections private constructor() {
  private data class ActionRegisteredBloodDonationFormFragmentToWebViewFragment(
    val url: String
  ) : NavDirections {
    override fun getActionId(): Int =
        R.id.action_registeredBloodDonationFormFragment_to_webViewFragment

    override fun getArguments(): Bundle {
      val result = Bundle()
      // Each call builds a fresh Bundle that holds the URL under the key "url", the name the
      // destination reads it by.
      result.putString("url", this.url)
      return result
    }
  }

  companion object {
    fun actionRegisteredBloodDonationFormFragmentToWebViewFragment(url: String): NavDirections =
        ActionRegisteredBloodDonationFormFragmentToWebViewFragment(url)

    /**
     * This action leads back to the same fragment it leaves.
     */
    fun actionRegisteredBloodDonationFormFragmentSelf(): NavDirections =
        ActionOnlyNavDirections(R.id.action_registeredBloodDonationFormFragment_self)

    fun actionRegisteredBloodDonationFormFragmentToCalendarDonationFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_registeredBloodDonationFormFragment_to_calendarDonationFragment)

    fun actionRegisteredBloodDonationFormFragmentToRegisterBloodDonationUserFragment():
        NavDirections =
        ActionOnlyNavDirections(R.id.action_registeredBloodDonationFormFragment_to_registerBloodDonationUserFragment)

    fun actionRegisteredBloodDonationFormFragmentToHomeFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_registeredBloodDonationFormFragment_to_HomeFragment)
  }
}
