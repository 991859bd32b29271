/*
 * Supplies argument-free navigation directions from the OTP screen to either the create-password
 * or the create-new-password destination, each an ActionOnlyNavDirections holding only its action
 * id.
 */
package vn.syrovel.giotmauvang.view.otp

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import vn.syrovel.giotmauvang.R

class OTPFragmentDirections private constructor() {
    companion object {
        fun actionOTPFragmentToCreatePasswordFragment(): NavDirections = ActionOnlyNavDirections(R.id.action_OTPFragment_to_createPasswordFragment)
        
        fun actionOTPFragmentToCreateNewPasswordFragment(): NavDirections = ActionOnlyNavDirections(R.id.action_OTPFragment_to_createNewPasswordFragment)
    }
}
