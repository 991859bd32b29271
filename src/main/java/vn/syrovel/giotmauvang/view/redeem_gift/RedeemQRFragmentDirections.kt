/*
 * Wraps the QR screen's action to the history detail screen as navigation directions without
 * arguments; the private constructor leaves only the companion factory.
 */
package vn.syrovel.giotmauvang.view.redeem_gift

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import vn.syrovel.giotmauvang.R

class RedeemQRFragmentDirections private constructor() {
    companion object {
        fun actionRedeemQRFragmentToHistoryDetailFragment(): NavDirections =
                ActionOnlyNavDirections(R.id.action_redeemQRFragment_to_historyDetailFragment)
    }
}
