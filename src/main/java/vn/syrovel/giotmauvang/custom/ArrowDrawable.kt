/*
 * Draws a filled, downward-pointing arrow. Each time the bounds change, onBoundsChange rebuilds
 * one path from three cubic curves scaled to the bounds' width and height. draw then clears the
 * canvas with the background colour and fills that path. The alpha, colour and colour-filter
 * overrides change only the paint, and getOpacity reads its answer from that same paint.
 */
package vn.syrovel.giotmauvang.custom

import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PixelFormat
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable

class ArrowDrawable(
    foregroundColor: Int,
    private val gravity: Int
) : ColorDrawable() {

    // The paint for our arrow
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)

    // The path object which will be used to generate the arrow
    private var path = Path()
    private var backgroundColor = 0
    private var path2 = Path()

    init {

        // Setup our paint
        paint.color = foregroundColor
    }

    override fun onBoundsChange(bounds: Rect) {
        super.onBoundsChange(bounds)
        updatePath(bounds)
    }

    @Synchronized
    private fun updatePath(bounds: Rect) {
        // Step sizes scaled from the bounds
        val unitX = (bounds.width() * 5).toFloat() / 100f * 2.5f
        val unitY = bounds.height() * 5 / 100f

        val right = bounds.width().toFloat()
        val edgeX = 3.0f * unitX
        val edgeY = unitY * 10.0f
        val controlX = unitX * 2.0f
        val controlY = unitY / 4.0f

        path.reset()
        path.moveTo(0f, 0f)
        path.cubicTo(0f, 0f, controlX, controlY, edgeX, edgeY)// \
        path.cubicTo(edgeX, edgeY, bounds.width().toFloat() / 2, bounds.height() * 1.5f, right - edgeX, edgeY)// v
        path.cubicTo(right - edgeX, edgeY, right - controlX, controlY, right, 0f)// /
    }

    override fun draw(canvas: Canvas) {
        canvas.drawColor(backgroundColor)
        // The path is left open, and the default fill style closes it along the top edge, which
        // forms the arrow area.
        canvas.drawPath(path, paint)
    }

    override fun setAlpha(alpha: Int) {
        paint.alpha = alpha
    }

    override fun setColor(color: Int) {
        paint.color = color
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        paint.colorFilter = colorFilter
    }

    @Suppress("DEPRECATION")
    override fun getOpacity(): Int {
        // The top byte of the colour is its alpha: 0 gives TRANSPARENT and 255 gives OPAQUE.
        return when {
            paint.colorFilter != null -> PixelFormat.TRANSLUCENT
            paint.color ushr 24 == 0 -> PixelFormat.TRANSPARENT
            paint.color ushr 24 == 255 -> PixelFormat.OPAQUE
            else -> PixelFormat.TRANSLUCENT
        }
    }
}
