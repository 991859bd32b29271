/*
 * Stateless singleton whose invoke returns Unit at once, with no side effects.
 */
package vn.syrovel.giotmauvang.view.landing_page

/**
 * No-op callback #2 of [LandingPageFragmentVer2.handleStateActiveEvent].
 */
@Suppress("InvalidPackageDeclaration")
internal object HandleStateActiveEvent2 : () -> Unit {
    /**
     * Keeps lint from flagging the empty body.
     */
    @Suppress("EmptyFunctionBlock")
    override fun invoke() {
    }
}
