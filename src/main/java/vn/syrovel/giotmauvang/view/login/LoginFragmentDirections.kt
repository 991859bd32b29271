/*
 * Builds the navigation directions for leaving the login screen, each factory returning a
 * NavDirections that pairs an action id with its arguments. Actions that carry no data use
 * ActionOnlyNavDirections; the two that carry a string wrap it in a private data class.
 */
package vn.syrovel.giotmauvang.view.login

import android.os.Bundle
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import vn.syrovel.giotmauvang.R

class LoginFragmentDirections private constructor() {
  /**
   * Carries the entered username to the password screen under the "username" key, which
   * LoginWithPasswordFragment reads back from its arguments.
   */
  private data class ActionLoginFragmentToLoginWithPasswordFragment(
    val username: String
  ) : NavDirections {
    override fun getActionId(): Int = R.id.action_loginFragment_to_loginWithPasswordFragment

    /**
     * Builds a fresh Bundle on each call, so callers never share or mutate one argument set.
     */
    override fun getArguments(): Bundle {
        val result = Bundle()
        result.putString("username", this.username)
        return result
      }
  }

  /**
   * Passes the page to open under the "url" key, mirroring the username wrapper.
   */
  private data class ActionLoginFragmentWithUsernameToWebViewFragment(
    val url: String
  ) : NavDirections {
    override fun getActionId(): Int = R.id.action_loginFragmentWithUsername_to_webViewFragment

    override fun getArguments(): Bundle {
        val result = Bundle()
        result.putString("url", this.url)
        return result
      }
  }

  /**
   * Callers reach every direction through these factories, since the private constructor blocks
   * instances.
   */
  companion object {
    fun actionLoginFragmentToOTPFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_loginFragment_to_OTPFragment)

    fun actionLoginFragmentToLoginWithPasswordFragment(username: String): NavDirections =
        ActionLoginFragmentToLoginWithPasswordFragment(username)

    fun actionLoginFragmentToForgotPasswordFragment2(): NavDirections =
        ActionOnlyNavDirections(R.id.action_loginFragment_to_forgotPasswordFragment2)

    fun actionLoginFragmentWithUsernameToWebViewFragment(url: String): NavDirections =
        ActionLoginFragmentWithUsernameToWebViewFragment(url)

    fun actionLoginFragmentToLoginWithUsernameFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_loginFragment_to_loginWithUsernameFragment)

    fun actionLoginFragmentToHomeFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_loginFragment_to_homeFragment)
  }
}
