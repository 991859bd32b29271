package vn.syrovel.giotmauvang.util

import android.view.View
import android.widget.PopupWindow
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import vn.syrovel.giotmauvang.R
import vn.syrovel.giotmauvang.custom.ToolTip

/**
 * Fluent front for custom.ToolTip: ViewTooltip.on(fragment, view).text(..).color(..).show(), and
 * close() to take it down again.
 */
class ViewTooltip private constructor(private val fragment: Fragment, private val view: View) {

    /**
     * Where the tooltip sits against its view. ToolTip drops the popup below the view.
     */
    enum class Position { BOTTOM }

    private var text = ""
    private var color = ContextCompat.getColor(fragment.requireContext(), R.color.colorBlueMain)
    private var corner = fragment.resources.getDimension(R.dimen.dp5)
    private var position = Position.BOTTOM
    private var autoHide = false
    private var duration = 0L
    private var popup: PopupWindow? = null

    /**
     * With autoHide true, the tooltip closes itself duration ms after show().
     */
    fun autoHide(autoHide: Boolean, duration: Long) = apply {
        this.autoHide = autoHide
        this.duration = duration
    }

    /**
     * Corner radius of the bubble, in px.
     */
    fun corner(corner: Int) = apply { this.corner = corner.toFloat() }

    fun position(position: Position) = apply { this.position = position }

    fun text(text: String) = apply { this.text = text }

    fun color(color: Int) = apply { this.color = color }

    fun show() {
        popup = ToolTip().initToolTip(fragment.requireContext(), text, view, color, corner)
        if (autoHide) view.postDelayed({ close() }, duration)
    }

    fun close() {
        popup?.dismiss()
    }

    companion object {
        fun on(fragment: Fragment, view: View) = ViewTooltip(fragment, view)
    }
}
