/*
 * Stateless singleton; its invoke has no side effects and returns Unit.
 */
package vn.syrovel.giotmauvang.view.landing_page

/**
 * No-op callback #1 of [LandingPageFragmentVer2.showDialogNotBlood].
 */
@Suppress("InvalidPackageDeclaration")
internal object ShowDialogNotBlood1 : () -> Unit {
    /**
     * Lint's empty-function warning is suppressed for this body.
     */
    @Suppress("EmptyFunctionBlock")
    override fun invoke() {
    }
}
