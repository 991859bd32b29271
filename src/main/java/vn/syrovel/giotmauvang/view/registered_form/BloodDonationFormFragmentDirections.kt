/*
 * Builds the navigation directions for the action that leads from the blood donation form back to
 * the home fragment.
 */
package vn.syrovel.giotmauvang.view.registered_form

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections

import vn.syrovel.giotmauvang.R

class BloodDonationFormFragmentDirections private constructor() {
  companion object {
    fun actionBloodDonationFormToHomeFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_bloodDonationForm_to_homeFragment)
  }
}
