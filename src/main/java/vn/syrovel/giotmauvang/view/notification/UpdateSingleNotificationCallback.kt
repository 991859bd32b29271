/*
 * Argument-free singleton callback; calling it does nothing and returns Unit.
 */
package vn.syrovel.giotmauvang.view.notification

internal object UpdateSingleNotificationCallback : () -> Unit {
    override fun invoke() {
        // No body
    }
}
