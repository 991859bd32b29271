/*
 * Holds a drawable that can be swapped out, paired with a fixed callback.
 */
package vn.syrovel.giotmauvang.custom.progress

import android.graphics.drawable.Drawable

data class DrawableViewData(
    var drawable: Drawable,
    val callback: Drawable.Callback
)
