/*
 * Builds argument-free NavDirections for the action from the register screen to LoginFragmentVer2.
 * The private constructor allows no instances.
 */
package vn.syrovel.giotmauvang.view.register

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import vn.syrovel.giotmauvang.R

class RegisterFragmentDirections private constructor() {
  companion object {
    fun actionRegisterFragmentToLoginFragmentVer2(): NavDirections =
        ActionOnlyNavDirections(R.id.action_registerFragment_to_loginFragmentVer2)
  }
}
