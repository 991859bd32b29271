/*
 * Argument-free singleton callback; invoke returns immediately without any side effect.
 */
package vn.syrovel.giotmauvang.view.notification

internal object DeleteNotificationResultCallback : () -> Unit {
    override fun invoke() {
        // no body
    }
}
