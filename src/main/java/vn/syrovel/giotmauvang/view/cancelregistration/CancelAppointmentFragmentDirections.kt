/*
 * Builds argument-free navigation directions for the two actions out of the cancel-appointment
 * screen: back to itself and to the home screen.
 */
package vn.syrovel.giotmauvang.view.cancelregistration

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import vn.syrovel.giotmauvang.R

/**
 * The private constructor leaves the companion functions as the only way to use this class.
 */
class CancelAppointmentFragmentDirections private constructor() {
  companion object {
    fun actionCancelAppointmentFragmentToCancelAppointmentFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_cancelAppointmentFragment_to_cancelAppointmentFragment)

    fun actionCancelAppointmentFragmentToHomeFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_cancelAppointmentFragment_to_HomeFragment)
  }
}
