/*
 * Supplies navigation directions from the receive-or-pass screen: each factory wraps one action id
 * in an ActionOnlyNavDirections with no arguments, for a NavController to follow.
 */
package vn.syrovel.giotmauvang.view.redeem_gift

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections

import vn.syrovel.giotmauvang.R

/**
 * The private constructor means only the companion's factories are used.
 */
class ReceiveOrPassFragmentDirections private constructor() {
    companion object {
        fun actionReceiveOrPassFragmentToRedeemQRFragment(): NavDirections =
            ActionOnlyNavDirections(
                R.id.action_receiveOrPassFragment_to_redeemQRFragment
            )

        fun actionReceiveOrPassFragmentToHistoryDetailFragment(): NavDirections =
            ActionOnlyNavDirections(
                R.id.action_receiveOrPassFragment_to_historyDetailFragment
            )
    }
}
