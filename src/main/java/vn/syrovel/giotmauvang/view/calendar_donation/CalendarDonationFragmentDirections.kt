/*
 * Builds navigation directions for the two actions that leave the calendar donation screen. Each
 * function wraps one action id in an ActionOnlyNavDirections that carries no arguments, and the
 * private constructor means these are reached only through the companion.
 */
package vn.syrovel.giotmauvang.view.calendar_donation

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import vn.syrovel.giotmauvang.R

class CalendarDonationFragmentDirections private constructor() {
  companion object {
    fun actionCalendarDonationFragmentToRegisterBloodDonationFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_calendarDonationFragment_to_registerBloodDonationFragment)

    fun actionCalendarDonationFragmentToRegisterBloodDonationUserFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_calendarDonationFragment_to_registerBloodDonationUserFragment)
  }
}
