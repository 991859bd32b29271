/*
 * Provides the argument-free navigation action from the password recovery screen to the OTP
 * screen.
 */
package vn.syrovel.giotmauvang.view.forgotPassword

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import vn.syrovel.giotmauvang.R

class ForgotPasswordFragmentDirections private constructor() {
  companion object {
    fun actionForgotPasswordFragmentToOTPFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_forgotPasswordFragment_to_OTPFragment)
  }
}
