/*
 * Builds navigation directions from the information screen: each companion factory wraps one
 * action id in an ActionOnlyNavDirections, which carries no arguments, for a NavController to
 * follow.
 */
package vn.syrovel.giotmauvang.view.information

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections

import vn.syrovel.giotmauvang.R

/**
 * The private constructor keeps the class from being instantiated, so callers reach only the
 * companion factories.
 */
class InformationFragmentDirections private constructor() {
    companion object {
        fun actionInformationFragmentToEditPersonalInformationFragment(): NavDirections {
            return ActionOnlyNavDirections(R.id.action_informationFragment_to_editPersonalInformationFragment)
        }

        fun actionInformationFragmentToEditPersonalContactFragment(): NavDirections {
            return ActionOnlyNavDirections(R.id.action_informationFragment_to_editPersonalContactFragment)
        }

        fun actionInformationFragmentToProfileFragment(): NavDirections {
            return ActionOnlyNavDirections(R.id.action_informationFragment_to_profileFragment)
        }
    }
}
