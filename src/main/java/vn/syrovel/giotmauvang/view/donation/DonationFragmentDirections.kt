/*
 * Exposes the navigation action that opens the donation details screen from this screen, without
 * passing any arguments.
 */
package vn.syrovel.giotmauvang.view.donation

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections

import vn.syrovel.giotmauvang.R

class DonationFragmentDirections private constructor() {
  companion object {
    fun actionDonationFragmentToDetailsDonationFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_donationFragment_to_detailsDonationFragment)
  }
}
