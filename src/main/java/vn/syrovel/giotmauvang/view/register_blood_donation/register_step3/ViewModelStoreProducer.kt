/*
 * Turns an owner producer into a store producer; each call runs ownerProducer again and returns
 * that owner's viewModelStore, so the owner is resolved only when needed.
 */
package vn.syrovel.giotmauvang.view.register_blood_donation.register_step3

import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner

class ViewModelStoreProducer(private val ownerProducer: () -> ViewModelStoreOwner) :
    () -> ViewModelStore {
    override fun invoke(): ViewModelStore = ownerProducer().viewModelStore
}
