/*
 * Builds argument-free NavDirections for the action from FindIdentifyFragment to
 * RegisterFragmentVer2. The private constructor leaves only this factory.
 */
package vn.syrovel.giotmauvang.view.register

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import vn.syrovel.giotmauvang.R

class FindIdentifyFragmentDirections private constructor() {
  companion object {
    fun actionFindIdentifyFragmentToRegisterFragmentVer2(): NavDirections =
        ActionOnlyNavDirections(R.id.action_findIdentifyFragment_to_RegisterFragmentVer2)
  }
}
