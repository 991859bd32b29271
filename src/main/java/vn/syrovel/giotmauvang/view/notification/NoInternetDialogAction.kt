package vn.syrovel.giotmauvang.view.notification

/**
 * Invoking this does nothing, which leaves the dialog with no extra action.
 */
internal object NoInternetDialogAction : () -> Unit {
    override fun invoke() {
        // This is a blank action.
    }
}
