/*
 * Shows the fragment_dna layout and makes the header's back button pop the navigation back stack.
 * No view model or view state is set up.
 */
package vn.syrovel.giotmauvang.view.services

import androidx.navigation.fragment.findNavController

import vn.syrovel.giotmauvang.R
import vn.syrovel.giotmauvang.base.BaseFragment
import vn.syrovel.giotmauvang.custom.SyrovelHeader

class DNAFragment : BaseFragment() {
    override fun clickView() {
        requireView().findViewById<SyrovelHeader>(R.id.headerDNA).setBackClick {
            findNavController().popBackStack()
        }
    }

    override fun initViewModel() {

    }

    override fun initView() {

    }

    override fun initIdLayoutFragment(): Int = R.layout.fragment_dna

}
