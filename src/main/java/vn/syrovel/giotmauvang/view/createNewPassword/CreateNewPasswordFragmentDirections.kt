/*
 * Gives the argument-free navigation action from the create-new-password screen to login as
 * NavDirections. The private constructor leaves the companion factory as the only entry point.
 */
package vn.syrovel.giotmauvang.view.createNewPassword

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import vn.syrovel.giotmauvang.R

class CreateNewPasswordFragmentDirections private constructor() {
    companion object {
        fun actionCreateNewPasswordFragmentToLoginFragment(): NavDirections =
            ActionOnlyNavDirections(R.id.action_createNewPasswordFragment_to_loginFragment)
    }
}
