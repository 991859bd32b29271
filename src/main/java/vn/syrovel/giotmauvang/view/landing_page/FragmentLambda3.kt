package vn.syrovel.giotmauvang.view.landing_page

import androidx.fragment.app.Fragment

/**
 * Owner producer of a viewModels delegate in [LandingPageFragmentVer2].
 */
@Suppress("InvalidPackageDeclaration")
internal class FragmentLambda3(private val thisViewModels: Fragment) : () -> Fragment {
    /**
     * Returns the fragment it was built with, so ViewModels are scoped to it.
     */
    override fun invoke(): Fragment {
        return thisViewModels
    }
}
