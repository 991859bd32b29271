/*
 * A fragment that only supplies its layout to BaseFragment, with its view, view model and click
 * setup hooks left empty.
 */
package vn.syrovel.giotmauvang.view.requireLogin

import vn.syrovel.giotmauvang.R
import vn.syrovel.giotmauvang.base.BaseFragment

class RequireLoginFragment : BaseFragment() {
    override fun initIdLayoutFragment(): Int {
        return R.layout.fragment_require_login
    }

    override fun initView() {

    }

    override fun initViewModel() {

    }

    override fun clickView() {

    }
}
