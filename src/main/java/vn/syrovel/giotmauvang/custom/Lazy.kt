package vn.syrovel.giotmauvang.custom

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

/**
 * Lazy property that also clears itself on Lifecycle.Event#ON_STOP, provided the
 * reference owner is a LifecycleOwner.
 */
class Lazy<in T, V : Any>(
        private val initializer: (T, KProperty<*>) -> V
) : ReadOnlyProperty<T, V>, LifecycleObserver {

    private var attachedToLifecycleOwner = false

    /**
     * EMPTY means no cached value. ON_STOP resets to it, so the next read runs the initializer
     * again.
     */
    private var value: Any? = EMPTY

    var onInitializedListener: ((V)->Unit)? = null

    private object EMPTY

    override fun getValue(thisRef: T, property: KProperty<*>): V {
        // The observer is added once, on the first read, and only for a LifecycleOwner. Other
        // owners keep the value for good.
        checkAddToLifecycleOwner(thisRef)

        if (value == EMPTY) {
            value = initializer(thisRef, property)
        }

        @Suppress("UNCHECKED_CAST")
        val currentValue = value as V

        // The listener runs on every read, not just after the initializer.
        onInitializedListener?.invoke(currentValue)

        return currentValue
    }

    private fun checkAddToLifecycleOwner(thisRef: T) {
        if (!attachedToLifecycleOwner && thisRef is LifecycleOwner) {
            thisRef.lifecycle.addObserver(this)
            attachedToLifecycleOwner = true
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    fun destroy() {
        value = EMPTY
    }
}
