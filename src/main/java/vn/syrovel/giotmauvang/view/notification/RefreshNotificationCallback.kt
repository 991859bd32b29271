/*
 * Singleton callback whose invoke does no work and touches no state.
 */
package vn.syrovel.giotmauvang.view.notification

internal object  RefreshNotificationCallback : () -> Unit {
    override fun invoke() {
        // no body
    }
}
