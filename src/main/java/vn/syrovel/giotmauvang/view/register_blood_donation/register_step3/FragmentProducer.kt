/*
 * Wraps a fragment as a producer that returns that same instance on every call.
 */
package vn.syrovel.giotmauvang.view.register_blood_donation.register_step3

import androidx.fragment.app.Fragment

class FragmentProducer(private val thisViewModels: Fragment) : () -> Fragment {
    override fun invoke(): Fragment = thisViewModels
}
