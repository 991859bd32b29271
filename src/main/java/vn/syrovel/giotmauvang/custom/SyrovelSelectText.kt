/*
 * Shows a titled tab label that has a selected look (white medium text with a visible underline)
 * and an unselected look (unselected-color regular text with the underline gone). The attribute
 * constructor inflates the layout, reads the title and the initial state, then applies the
 * matching look in initView. The stored select flag and the visual state are kept separately, so
 * callers must update both.
 */
package vn.syrovel.giotmauvang.custom

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import vn.syrovel.giotmauvang.R

class SyrovelSelectText : ConstraintLayout {

    var title: String? = ""
    private var select = false

    /**
     * This constructor only inflates the layout. It reads no attributes and applies no look, so
     * the text and styling stay as the layout defines them until setSelected or setUnSelected is
     * called.
     */
    constructor(context: Context) : super(context) { LayoutInflater.from(context).inflate(R.layout.custom_syrovel_select_text, this, true) }

    /**
     * These accessors touch only the flag and never restyle the views.
     */
    fun getSelect(): Boolean  { return select }

    fun setSelect(bool: Boolean) { select = bool }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        LayoutInflater.from(context).inflate(R.layout.custom_syrovel_select_text, this, true)
        initAttrs(context, attrs)
        initView()
    }

    private fun initAttrs(context: Context, attrs: AttributeSet) {
        val type = context.obtainStyledAttributes(attrs, R.styleable.SyrovelSelectText)
        // The indices must match the attribute order of R.styleable.SyrovelSelectText.
        title = type.getString(1)
        select = type.getBoolean(0, false)

        type.recycle()
    }

    private fun initView() {
        val tvAll = findViewById<TextView>(R.id.tvAll)
        tvAll.text = title

        if (select) {
            setSelected()
        } else {
            setUnSelected()
        }
    }

    /**
     * This no-argument overload is separate from View.setSelected(Boolean). It changes only the
     * text color, font and underline, and leaves the select flag as it was.
     */
    fun setSelected() {
        val tvAll = findViewById<TextView>(R.id.tvAll)
        tvAll.setTextColor(ContextCompat.getColor(context, R.color.colorWhite))
        val bold = ResourcesCompat.getFont(context, R.font.roboto_medium)
        tvAll.typeface = bold

        val vUnder = findViewById<View>(R.id.vUnder)
        vUnder.visible()
    }

    fun setUnSelected() {
        val tvAll = findViewById<TextView>(R.id.tvAll)
        tvAll.setTextColor(ContextCompat.getColor(context, R.color.colorUnselected))
        val bold = ResourcesCompat.getFont(context, R.font.roboto_regular)
        tvAll.typeface = bold

        val vUnder = findViewById<View>(R.id.vUnder)
        vUnder.gone()
    }
}
