/*
 * Observer of Boolean changes that ignores every value it receives, including null.
 */
package vn.syrovel.giotmauvang.view.notification

import androidx.lifecycle.Observer

internal object BooleanChangeObserver : Observer<Boolean> {
    override fun onChanged(t: Boolean?) {
        // No body
    }
}
