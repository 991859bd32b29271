/*
 * Shows the fragment_services layout as a set of service cards. Tapping the first card navigates
 * to the DNA screen through a navigation action, and the header's back button pops the back stack.
 * No view model or view state is set up.
 */
package vn.syrovel.giotmauvang.view.services

import androidx.cardview.widget.CardView
import androidx.navigation.fragment.findNavController

import vn.syrovel.giotmauvang.R
import vn.syrovel.giotmauvang.base.BaseFragment
import vn.syrovel.giotmauvang.custom.SyrovelHeader
import vn.syrovel.giotmauvang.custom.onClick

class ServicesFragment : BaseFragment() {
    override fun clickView() {
        requireView().findViewById<CardView>(R.id.cvService1).onClick {
            // The action id must be declared from this fragment in the navigation graph, or
            // navigate throws at runtime.
            findNavController().navigate(R.id.action_servicesFragment_to_DNAFragment)
        }
        requireView().findViewById<SyrovelHeader>(R.id.headerServices).setBackClick {
            findNavController().popBackStack()
        }
    }

    override fun initViewModel() {

    }

    override fun initView() {

    }

    override fun initIdLayoutFragment(): Int = R.layout.fragment_services
}
