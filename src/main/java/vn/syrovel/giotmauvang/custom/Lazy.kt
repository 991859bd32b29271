/*
 * Supplies property delegates that compute a value on first read and cache it. When the object
 * owning the property is a LifecycleOwner, the delegate registers itself as an observer on that
 * first read and drops the cached value on ON_STOP, so the next read recomputes it. The helper
 * functions at the end build such delegates for dimension and bitmap resources.
 */
package vn.syrovel.giotmauvang.custom

import android.content.Context
import android.graphics.Bitmap
import android.view.View
import androidx.annotation.DimenRes
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.toBitmap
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
     * Holds EMPTY until the initializer runs, and holds it again after destroy.
     */
    private var value: Any? = EMPTY

    var onInitializedListener: ((V)->Unit)? = null

    private object EMPTY

    override fun getValue(thisRef: T, property: KProperty<*>): V {
        checkAddToLifecycleOwner(thisRef)

        if (value == EMPTY) {
            value = initializer(thisRef, property)
        }

        @Suppress("UNCHECKED_CAST")
        val currentValue = value as V

        // Runs on every read, not only on the read that computed the value.
        onInitializedListener?.invoke(currentValue)

        return currentValue
    }

    private fun checkAddToLifecycleOwner(thisRef: T) {
        // The flag keeps the observer from being added again on later reads.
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

/**
 * A dimension of this view's resources, in whole pixels.
 */
fun View.bindDimen(@DimenRes id: Int) = Lazy<View, Int> { view, _ -> view.resources.getDimensionPixelSize(id) }

fun bindDimen(context: Context, @DimenRes id: Int) = Lazy<Any?, Float> { _, _ -> context.resources.getDimension(id) }

fun bindDrawableToBitMap(context: Context, @DrawableRes id: Int) =
    Lazy<Any?, Bitmap> { _, _ -> ContextCompat.getDrawable(context, id)!!.toBitmap() }
