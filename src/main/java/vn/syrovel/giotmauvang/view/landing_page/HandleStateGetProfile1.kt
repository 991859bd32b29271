/*
 * Singleton with no fields; its invoke does nothing and returns Unit.
 */
package vn.syrovel.giotmauvang.view.landing_page

/**
 * No-op callback #1 of [LandingPageFragmentVer2.handleStateGetProfile].
 */
@Suppress("InvalidPackageDeclaration")
internal object HandleStateGetProfile1 : () -> Unit {
    /**
     * Lint's empty-block check is silenced here.
     */
    @Suppress("EmptyFunctionBlock")
    override fun invoke() {
    }
}
