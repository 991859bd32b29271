/*
 * Argument-free singleton callback whose invoke returns Unit and has no effect.
 */
package vn.syrovel.giotmauvang.view.notification

internal object DeleteNotificationResponseCallback : () -> Unit {
    override fun invoke() {
        // No body
    }
}
