/*
 * Builds argument-free navigation actions that lead from the registration screen to four other
 * destinations, each wrapping a navigation-graph action id in ActionOnlyNavDirections.
 */
package vn.syrovel.giotmauvang.view.register_blood_donation_user

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import vn.syrovel.giotmauvang.R

/**
 * The constructor is private, so the directions can only be reached through the companion's
 * factory functions.
 */
class RegisterBloodDonationUserFragmentVer2Directions private constructor() {
  companion object {
    fun actionRegisterBloodDonationUserFragmentToRegisteredBloodDonationFormFragment(): NavDirections
        =
        ActionOnlyNavDirections(R.id.action_registerBloodDonationUserFragment_to_registeredBloodDonationFormFragment)

    fun actionRegisterBloodDonationUserFragmentToBloodDonationFormFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_registerBloodDonationUserFragment_to_bloodDonationFormFragment)

    fun actionRegisterBloodDonationUserFragmentToInformationFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_registerBloodDonationUserFragment_to_informationFragment)

    fun actionRegisterBloodDonationUserFragmentToHomeFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_registerBloodDonationUserFragment_to_homeFragment)
  }
}
