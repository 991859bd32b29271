/*
 * Singleton no-op function: each invocation returns Unit and changes no state.
 */
package vn.syrovel.giotmauvang.view.notification

internal object MarkAsReadResultCallback : () -> Unit {
    override fun invoke() {
        // no body
    }
}
