/*
 * Callbacks a view gives for error dialogs, network checks and request success.
 */
package vn.syrovel.giotmauvang.base

interface BaseView {
    fun showDialogError(message: Int)
    fun networkConnectError()
    fun isNetworkConnect(): Boolean
    fun onError(message: String?)
    fun callRequestSuccess()
}
