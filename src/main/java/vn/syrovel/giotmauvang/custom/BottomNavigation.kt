/*
 * A horizontal bar of four tabs that reports clicks by position. Each click and each
 * change*Fragment helper goes through setItemClick, which repaints every tab through showSelected
 * and then passes the position to positionTab, so the listener fires for programmatic switches
 * too. The badge helpers only toggle ivBadge.
 */
package vn.syrovel.giotmauvang.custom

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import kotlinx.android.synthetic.main.layout_bottom_navigation.view.*
import vn.syrovel.giotmauvang.R

/**
 * The home screen's four tabs (home, QR code, notifications, profile). The selected tab looks as a
 * selected SyrovelSelectText does.
 */
class BottomNavigation(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {

    /**
     * Positions follow the order of llFirst to llFourth, so THIRD (2) is the notification tab.
     */
    companion object {
        const val FIRST = 0
        const val SECOND = 1
        const val THIRD = 2
        const val FOURTH = 3
    }

    /**
     * Called with the tab's position whenever a tab is selected.
     */
    var positionTab: (Int) -> Unit = {}

    init {
        LayoutInflater.from(context).inflate(R.layout.layout_bottom_navigation, this, true)
        setBackgroundColor(ContextCompat.getColor(context, R.color.colorBlueHeader))
        // forEachIndexed hands each tab its index, so tapping llThird calls setItemClick(2).
        listOf(llFirst, llSecond, llThird, llFourth).forEachIndexed { position, tab ->
            tab.onClick { setItemClick(position) }
        }
        // Only repaints; positionTab is not called for this initial selection.
        showSelected(FIRST)
    }

    fun setItemClick(position: Int) {
        showSelected(position)
        positionTab(position)
    }

    private fun showSelected(position: Int) {
        val labels = listOf(tvFirst, tvSecond, tvThird, tvFourth)
        val icons = listOf(ivFirst, ivSecond, ivThird, ivFourth)
        for (i in labels.indices) {
            // Every tab is repainted on each call. A position outside 0..3 leaves all four
            // unselected.
            val color = ContextCompat.getColor(context, if (i == position) R.color.colorWhite else R.color.colorUnselected)
            labels[i].setTextColor(color)
            labels[i].typeface = ResourcesCompat.getFont(
                context, if (i == position) R.font.roboto_medium else R.font.roboto_regular
            )
            icons[i].setColorFilter(color)
        }
    }

    // The unread badge on the notification tab
    fun showNotification() = ivBadge.visible()

    fun hideNotification() = ivBadge.gone()

    /**
     * Goes through setItemClick, so positionTab hears 2.
     */
    fun changeToNotificationFragment() = setItemClick(THIRD)

    fun changeToProfileFragment() = setItemClick(FOURTH)
}
