/*
 * Integer constants for text-gravity modes plus a default marker value.
 */
package vn.syrovel.giotmauvang.custom.progress

class DrawableButton {
    companion object{
        const val GRAVITY_TEXT_START = 0
        const val GRAVITY_TEXT_END = 1
        const val GRAVITY_CENTER = 2

        const val DEFAULT = -1
    }
}
