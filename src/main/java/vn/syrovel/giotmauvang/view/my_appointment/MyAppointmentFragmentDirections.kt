/*
 * Builds argument-free navigation directions out of the appointment screen, one companion function
 * per fixed action ID.
 */
package vn.syrovel.giotmauvang.view.my_appointment

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import vn.syrovel.giotmauvang.R

/**
 * The private constructor means callers use only the companion functions and never an instance.
 */
class MyAppointmentFragmentDirections private constructor() {
  companion object {
    fun actionMyAppointmentFragmentToRegisterBloodDonationFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_myAppointmentFragment_to_registerBloodDonationFragment)

    fun actionMyAppointmentFragmentToHomeFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_myAppointmentFragment_to_homeFragment)
  }
}
