package vn.syrovel.giotmauvang.util

import android.app.Activity
import android.graphics.Rect
import android.view.View

/**
 * Keeps activity's content above the soft keyboard where the window is full screen and
 * adjustResize does not resize it: the content is sized to the visible part of the window.
 */
class SoftInputAssist(activity: Activity) {
    init {
        val content = activity.findViewById<View>(android.R.id.content)!!
        val visible = Rect()
        content.viewTreeObserver.addOnGlobalLayoutListener {
            content.getWindowVisibleDisplayFrame(visible)
            if (content.layoutParams.height != visible.bottom) {
                content.layoutParams.height = visible.bottom
                content.requestLayout()
            }
        }
    }
}
