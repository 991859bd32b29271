package vn.syrovel.giotmauvang.custom.progress

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.drawable.Drawable
import android.text.style.ImageSpan

/**
 * Shows drawable in place of the spanned text. With useTextAlpha the drawable takes the text's
 * alpha, so it fades in and out with the text colour.
 */
class DrawableSpan(drawable: Drawable, private val useTextAlpha: Boolean = false) : ImageSpan(drawable) {

    init {
        // ImageSpan sizes itself by the drawable's bounds.
        if (drawable.bounds.isEmpty) drawable.setBounds(0, 0, drawable.intrinsicWidth, drawable.intrinsicHeight)
    }

    override fun draw(
        canvas: Canvas, text: CharSequence?, start: Int, end: Int,
        x: Float, top: Int, y: Int, bottom: Int, paint: Paint
    ) {
        if (useTextAlpha) drawable.alpha = paint.alpha
        super.draw(canvas, text, start, end, x, top, y, bottom, paint)
    }
}
