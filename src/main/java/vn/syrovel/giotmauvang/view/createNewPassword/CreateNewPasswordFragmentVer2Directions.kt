/*
 * Offers type-safe navigation from the new-password screen: one factory wraps the action that
 * leads to the login screen, with no arguments.
 */
package vn.syrovel.giotmauvang.view.createNewPassword

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import vn.syrovel.giotmauvang.R

public class CreateNewPasswordFragmentVer2Directions private constructor() {
  public companion object {
    public fun actionCreateNewPasswordFragmentToLoginFragmentVer2(): NavDirections =
        ActionOnlyNavDirections(R.id.action_createNewPasswordFragment_to_loginFragmentVer2)
  }
}
