/*
 * Builds the navigation directions for the register-blood-donation screen. Its one factory returns
 * an argument-free action that moves to the donation form.
 */
package vn.syrovel.giotmauvang.view.register_blood_donation

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections

import vn.syrovel.giotmauvang.R

class RegisterBloodDonationFragmentDirections private constructor() {
    companion object {
        fun actionRegisterBloodDonationFragmentToBloodDonationFormFragment(): NavDirections =
            ActionOnlyNavDirections(R.id.action_registerBloodDonationFragment_to_BloodDonationFormFragment)
    }
}
