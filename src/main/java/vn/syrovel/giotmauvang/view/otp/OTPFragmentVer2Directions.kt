/*
 * Supplies the one argument-free navigation direction from the OTP screen to the
 * createNewPasswordFragmentVer2 destination by wrapping its action id.
 */
package vn.syrovel.giotmauvang.view.otp

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import vn.syrovel.giotmauvang.R

class OTPFragmentVer2Directions private constructor() {
    companion object {
        fun actionOTPFragmentToCreateNewPasswordFragmentVer2(): NavDirections = ActionOnlyNavDirections(R.id.action_OTPFragment_to_createNewPasswordFragmentVer2)
    }
}
