/*
 * Builds the NavDirections objects for the four actions that leave the username login screen. Only
 * the web view action carries an argument: its url is placed in a Bundle under the key "url". The
 * other three wrap only the action id. The private constructor leaves the companion functions as
 * the only way to obtain these directions.
 */
package vn.syrovel.giotmauvang.view.login

import android.os.Bundle

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections

import vn.syrovel.giotmauvang.R

class LoginWithUsernameFragmentDirections private constructor() {
    private data class ActionLoginWithUsernameFragmentToWebViewFragment(val url: String) : NavDirections {
        override fun getActionId(): Int = R.id.action_loginWithUsernameFragment_to_webViewFragment

        /**
         * A new Bundle is built on every call, so callers never share or change one another's
         * arguments.
         */
        override fun getArguments(): Bundle {
            val result = Bundle()
            result.putString("url", this.url)
            return result
        }
    }

    companion object {
        fun actionLoginWithUsernameFragmentToWebViewFragment(url: String): NavDirections = ActionLoginWithUsernameFragmentToWebViewFragment(url)

        fun actionLoginWithUsernameFragmentToOTPFragment(): NavDirections = ActionOnlyNavDirections(R.id.action_loginWithUsernameFragment_to_OTPFragment)

        fun actionLoginWithUsernameFragmentToLoginFragment(): NavDirections = ActionOnlyNavDirections(R.id.action_loginWithUsernameFragment_to_loginFragment)

        fun actionLoginWithUsernameFragmentToRegisterBloodDonationFragment(): NavDirections =
            ActionOnlyNavDirections(R.id.action_loginWithUsernameFragment_to_registerBloodDonationFragment)
    }
}
