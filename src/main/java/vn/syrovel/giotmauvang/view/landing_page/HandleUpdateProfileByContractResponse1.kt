/*
 * Stateless singleton function object; each call returns Unit immediately and changes nothing.
 */
package vn.syrovel.giotmauvang.view.landing_page

/**
 * No-op callback #1 of [LandingPageFragmentVer2.handleUpdateProfileByContractResponse].
 */
@Suppress("InvalidPackageDeclaration")
internal object HandleUpdateProfileByContractResponse1 : () -> Unit {
    /**
     * Suppression keeps lint from flagging the intentionally empty body below.
     */
    @Suppress("EmptyFunctionBlock")
    override fun invoke() {
    }
}
