/*
 * Looks up the store lazily, asking the owner producer for its owner each time invoke runs.
 */
package vn.syrovel.giotmauvang.view.landing_page

import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner

/**
 * Store producer of a viewModels delegate in [LandingPageFragmentVer2].
 */
@Suppress("InvalidPackageDeclaration")
internal class ViewModelStoreLambda4(private val ownerProducer: () -> ViewModelStoreOwner) : () -> ViewModelStore {
    override fun invoke(): ViewModelStore {
        // The store follows whichever owner the producer returns now; none is kept.
        return ownerProducer.invoke().viewModelStore
    }
}
