/*
 * Provides the one navigation direction from the password login screen to home, as an
 * argument-free ActionOnlyNavDirections.
 */
package vn.syrovel.giotmauvang.view.login

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import vn.syrovel.giotmauvang.R

class LoginWithPasswordFragmentDirections private constructor() {
  companion object {
    fun actionLoginWithPasswordFragmentToHomeFragment2(): NavDirections =
        ActionOnlyNavDirections(R.id.action_loginWithPasswordFragment_to_homeFragment2)
  }
}
