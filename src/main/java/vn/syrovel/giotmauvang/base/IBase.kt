/*
 * Contract for screen helpers: showing or hiding errors on a view, setting a view's float
 * visibility, keyboard control, starting or returning to activities, and background and foreground
 * notices.
 */
package vn.syrovel.giotmauvang.base

import android.content.Intent
import android.os.Bundle
import android.view.View

interface IBase {
    fun onShowError(editText: View?, isShow: Boolean)

    fun onShowError(editText: View?, isShow: Boolean, error: String?)

    fun showView(view: View?, visibility: Float)

    fun showKeyBoard(editText: View?)

    fun hideKeyBoard(editText: View?)

    fun backActivity(activity: Class<*>?, bundle: Bundle?)

    fun runActivity(activity: Class<*>?, bundle: Bundle?)

    fun runActivity(intentNew: Intent?)

    fun hideKeyBoard()

    fun onBackground()

    fun onForeground()

}
