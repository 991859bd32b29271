/*
 * Lets an implementer report whether a cutout exists and return its areas as rectangles.
 */
package vn.syrovel.giotmauvang.util.cutout

import android.graphics.Rect

interface CutoutListener {
    fun hasCutout(): Boolean
    fun getCutout(): Array<Rect>
}
