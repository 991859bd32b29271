/*
 * A Boolean callback that ignores its flag, for spots where one is required.
 */
package vn.syrovel.giotmauvang.view.register_blood_donation.register_step3

internal object NoOpBooleanCallback : (Boolean) -> Unit {
    override fun invoke(isFull: Boolean) {}

}
