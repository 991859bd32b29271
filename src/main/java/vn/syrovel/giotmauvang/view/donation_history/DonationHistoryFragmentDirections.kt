/*
 * Wraps each of the two actions leaving the donation history screen as NavDirections that carry no
 * arguments. The private constructor leaves the companion functions as the only way to get them.
 */
package vn.syrovel.giotmauvang.view.donation_history

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import vn.syrovel.giotmauvang.R

class DonationHistoryFragmentDirections private constructor() {
  companion object {
    fun actionDonationHistoryFragmentToDonationHistoryDetailFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_donationHistoryFragment_to_donationHistoryDetailFragment)

    fun actionDonationHistoryFragmentToBloodDonation(): NavDirections =
        ActionOnlyNavDirections(R.id.action_donationHistoryFragment_to_bloodDonation)
  }
}
