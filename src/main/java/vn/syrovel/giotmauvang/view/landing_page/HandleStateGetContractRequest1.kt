/*
 * Shared stateless instance; calling it has no effect and simply returns Unit.
 */
package vn.syrovel.giotmauvang.view.landing_page

/**
 * No-op callback #1 of [LandingPageFragmentVer2.handleStateGetContractRequest].
 */
@Suppress("InvalidPackageDeclaration")
internal object HandleStateGetContractRequest1 : () -> Unit {
    /**
     * The suppression stops lint from reporting this empty function.
     */
    @Suppress("EmptyFunctionBlock")
    override fun invoke() {
    }
}
