/*
 * Binds the fourth registration step to its layout resource and gives the other BaseFragment hooks
 * no behavior.
 */
package vn.syrovel.giotmauvang.view.register_blood_donation.register_step4

import vn.syrovel.giotmauvang.R
import vn.syrovel.giotmauvang.base.BaseFragment

class RegisterStep4Fragment : BaseFragment() {
    override fun initIdLayoutFragment(): Int {
        return R.layout.fragment_register_step4
    }

    override fun initViewModel() {

    }

    override fun initView() {

    }

    override fun clickView() {

    }

}
