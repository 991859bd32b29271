/*
 * Function object that returns the Fragment given at construction on every call.
 */
package vn.syrovel.giotmauvang.view.notification

import androidx.fragment.app.Fragment

class FragmentProvider(private val fragment: Fragment) : () -> Fragment {
    override fun invoke(): Fragment = fragment
}
