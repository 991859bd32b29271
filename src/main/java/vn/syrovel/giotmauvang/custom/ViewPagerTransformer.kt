/*
 * Shrinks ViewPager2 pages vertically by distance from centre: position 0 gives scaleY 1.0, and
 * position ±1 gives 0.85.
 */
package vn.syrovel.giotmauvang.custom

import android.view.View
import androidx.viewpager2.widget.ViewPager2
import vn.syrovel.giotmauvang.util.LogCat
import kotlin.math.abs

class ViewPagerTransformer : ViewPager2.PageTransformer {
    override fun transformPage(page: View, position: Float) {
        LogCat.d("$position - ${1 - abs(position)}")
        page.scaleY = 0.85f + (1 - abs(position)) * 0.15f
    }
}
