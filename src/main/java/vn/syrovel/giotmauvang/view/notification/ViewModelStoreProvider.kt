/*
 * Defers the ViewModelStore lookup: each invocation calls the owner producer again and returns
 * that owner's current store.
 */
package vn.syrovel.giotmauvang.view.notification

import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner

class ViewModelStoreProvider(private val ownerProducer: () -> ViewModelStoreOwner) :
    () -> ViewModelStore {
    override fun invoke(): ViewModelStore = ownerProducer().viewModelStore
}
