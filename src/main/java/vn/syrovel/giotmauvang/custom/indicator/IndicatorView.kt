/*
 * Draws one circle per adapter page and redraws when the pager reports a new page. setViewPager
 * stores the pager and hooks onPageSelected to invalidate. onDraw reads the adapter count and
 * currentItem at each draw, so nothing is drawn before a pager is set.
 */
package vn.syrovel.giotmauvang.custom.indicator

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import androidx.core.content.ContextCompat
import androidx.viewpager.widget.ViewPager
import vn.syrovel.giotmauvang.R

/**
 * A row of dots, one per page of the pager given to setViewPager; the current page's dot is filled
 * with the main colour.
 */
class IndicatorView(context: Context, attrs: AttributeSet?) : View(context, attrs) {

    private var viewPager: ViewPager? = null
    private val radius = resources.getDimension(R.dimen.dp4)
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)

    fun setViewPager(pager: ViewPager) {
        viewPager = pager
        pager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) = invalidate()
        })
        requestLayout()
    }

    /**
     * Height asks for four radii, two dot diameters; width stays at the suggested minimum unless
     * the parent sets it.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        setMeasuredDimension(
            resolveSize(suggestedMinimumWidth, widthMeasureSpec),
            resolveSize((radius * 4).toInt(), heightMeasureSpec)
        )
    }

    override fun onDraw(canvas: Canvas) {
        val pager = viewPager ?: return
        // A pager without an adapter draws no dots.
        val count = pager.adapter?.count ?: 0
        // Dots are centred, with one diameter between neighbours.
        var x = (width - (count * 4 - 2) * radius) / 2 + radius
        // With radius 4, width 100 and 3 pages, x starts at (100 − 40) / 2 + 4 = 34 and steps to
        // 50 and 66, leaving 30 px on either side.
        for (i in 0 until count) {
            paint.color = ContextCompat.getColor(
                context, if (i == pager.currentItem) R.color.colorPrimaryNew else R.color.colorUnselected
            )
            canvas.drawCircle(x, height / 2f, radius, paint)
            x += radius * 4
        }
    }
}
