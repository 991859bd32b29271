/*
 * Holds the navigation actions leaving the blood result detail screen; the private constructor
 * leaves the companion factory as the only way in.
 */
package vn.syrovel.giotmauvang.view.donation_history

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import vn.syrovel.giotmauvang.R

class BloodResultDetailFragmentDirections private constructor() {
  companion object {
    /**
     * Carries no arguments, just the action id leading to home.
     */
    fun actionDonationHistoryDetailFragmentToHomeFragment(): NavDirections = ActionOnlyNavDirections(R.id.action_donationHistoryDetailFragment_to_homeFragment)
  }
}
