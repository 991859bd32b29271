/*
 * Stateless singleton; invoking it does nothing and returns Unit.
 */
package vn.syrovel.giotmauvang.view.landing_page

/**
 * No-op callback #1 of [LandingPageFragmentVer2.handleStateActiveEvent].
 */
@Suppress("InvalidPackageDeclaration")
internal object HandleStateActiveEvent1 : () -> Unit {
    /**
     * Lint's empty-function warning is suppressed for the body below.
     */
    @Suppress("EmptyFunctionBlock")
    override fun invoke() {
    }
}
