/*
 * Navigation helper that builds the single argument-less action from the redeem screen to the
 * receive-or-pass screen.
 */
package vn.syrovel.giotmauvang.view.redeem_gift

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import vn.syrovel.giotmauvang.R

class RedeemGiftFragmentDirections private constructor() {
  companion object {
    fun actionRedeemGiftFragmentToReceiveOrPassFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_redeemGiftFragment_to_receiveOrPassFragment)
  }
}
