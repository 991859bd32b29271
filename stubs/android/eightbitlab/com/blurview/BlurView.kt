// Stand-in for com.eightbitlab:blurview (not served here): only the members the app calls. It blurs
// nothing: the view draws its children as a plain FrameLayout does.
package eightbitlab.com.blurview

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.ViewGroup
import android.widget.FrameLayout

class BlurView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {

    fun setupWith(rootView: ViewGroup) = this

    fun setFrameClearDrawable(drawable: Drawable?) = this

    fun setBlurAlgorithm(algorithm: RenderScriptBlur) = this

    fun setBlurRadius(radius: Float) = this

    fun setBlurAutoUpdate(enabled: Boolean) = this
}

class RenderScriptBlur(context: Context)
