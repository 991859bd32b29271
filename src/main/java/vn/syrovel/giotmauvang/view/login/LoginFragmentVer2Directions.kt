/*
 * Supplies argument-free navigation directions for the second login screen, each factory wrapping
 * one action id in ActionOnlyNavDirections.
 */
package vn.syrovel.giotmauvang.view.login

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import vn.syrovel.giotmauvang.R

class LoginFragmentVer2Directions private constructor() {
  companion object {
    fun actionLoginFragmentToForgotPasswordFragmentVer2(): NavDirections =
        ActionOnlyNavDirections(R.id.action_loginFragment_to_forgotPasswordFragmentVer2)

    fun actionLoginFragmentToFindIdentifyFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_loginFragment_to_findIdentifyFragment)

    fun actionLoginFragmentToHomeFragmentVer2(): NavDirections =
        ActionOnlyNavDirections(R.id.action_loginFragment_to_homeFragmentVer2)
  }
}
