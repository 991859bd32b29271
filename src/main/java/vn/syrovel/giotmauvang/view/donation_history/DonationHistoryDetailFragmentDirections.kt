/*
 * Builds the navigation action that moves from the donation history screen to the blood result
 * detail screen, with no arguments.
 */
package vn.syrovel.giotmauvang.view.donation_history

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import vn.syrovel.giotmauvang.R

class DonationHistoryDetailFragmentDirections private constructor() {
    companion object {
        fun actionDonationHistoryFragmentToBloodResultDetailFragment(): NavDirections =
            ActionOnlyNavDirections(R.id.action_donationHistoryFragment_to_bloodResultDetailFragment)
    }
}
