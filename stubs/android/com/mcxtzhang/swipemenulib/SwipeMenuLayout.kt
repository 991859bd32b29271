// Stand-in for com.github.mcxtzhang:SwipeDelMenuLayout (not served here): only the member the app
// calls. It does not swipe: its children are laid out as in a FrameLayout, so there is never an
// open menu to close.
package com.mcxtzhang.swipemenulib

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

class SwipeMenuLayout(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {

    fun smoothClose() {}
}
