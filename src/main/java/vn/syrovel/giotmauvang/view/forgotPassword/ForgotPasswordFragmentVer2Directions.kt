/*
 * Exposes the fragment's navigation action to the OTP screen as argument-free NavDirections; the
 * private constructor leaves only the companion factory.
 */
package vn.syrovel.giotmauvang.view.forgotPassword

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import vn.syrovel.giotmauvang.R

class ForgotPasswordFragmentVer2Directions private constructor() {
  companion object {
    fun actionForgotPasswordFragmentToOTPFragmentVer2(): NavDirections =
        ActionOnlyNavDirections(R.id.action_forgotPasswordFragment_to_OTPFragmentVer2)
  }
}
